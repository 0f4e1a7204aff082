/*
 * Tests the answer screen, which is always opened with a "post" extra, as the new-questions list
 * does. The cases are an answer with an image that reaches the asker's and a follower's feed; a
 * paid answer confirmed by popup followed by a free answer edited and deleted; reporting
 * questions, one of which ends in a block; and removing the one stored answer image. Members,
 * questions and answers are set up through the AskingHarness helpers, and outcomes are checked
 * through the app's managers or the fake server's store tables.
 */
package com.dorvaren.asked.ask;

import android.content.Intent;
import android.view.View;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.album.DeviceImages;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.network.manager.PostManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Answering a received question (AnswerWriteActivity): write, edit, delete, report. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnswerWriteTest extends AskingHarness {

    /**
     * Each test starts with an empty media store, so a single DeviceImages.add leaves exactly one
     * image, which is picked at index 0.
     */
    @Before
    public void deviceImages() {
        DeviceImages.install();
    }

    @Test
    public void answerWithAnImageReachesTheAskersAndFollowersFeeds() {
        MemberDTO answerer = signUp("answerer");
        MemberDTO follower = signUp("follower");
        // The answerer and follower are linked through the friend API before the answer, so that
        // the follower's feed is expected to carry it.
        result(FriendManager.api(context()).registerFriend(answerer.getId(), follower.getId()));
        MemberDTO asker = signUp("asker");
        ask(answerer, "제일 좋아하는 음식은?", 100, 0);
        as(answerer);
        DeviceImages.add("Camera");
        // The asker's question is the answerer's only new question, so index 0 opens it.
        AnswerWriteActivity write = open(newAsks().get(0));
        type(write, R.id.inputAnswer, "김치찌개요");
        tap(write.findViewById(R.id.albumMoveBtn));
        pickFromAlbum(write, 0);
        tap(write.findViewById(R.id.sendBtn));
        waitFor("the answer to be sent", write::isFinishing);
        assertEquals(AnswerWriteActivity.RESULT_ANSWER_POST_WRITE_OK, shadowOf(write).getResultCode());

        // The same checks run once for each reader, and as() switches the current member before
        // each feed load. The newest post is expected first.
        for (MemberDTO reader : new MemberDTO[]{asker, follower}) {
            as(reader);
            List<PostDTO> feed = feed();
            assertEquals("김치찌개요", feed.get(0).getAnswer());
            assertEquals(1, feed.get(0).getAnswerImageDTOList().size());
        }
    }

    @Test
    public void paidAnswerIsConfirmedFirstAndFreeAnswersAreEditedAndDeleted() {
        MemberDTO answerer = signUp("answerer");
        takeMacaronQuestions(2);
        MemberDTO asker = signUp("asker");
        grantPoints(asker, 3);
        as(asker);
        ask(answerer, "마카롱 질문", 200, 3);
        ask(answerer, "무료 질문", 100, 0);
        as(answerer);
        // newAsks is newest first, so index 1 is the paid question, which was asked before the
        // free one. Sending its answer needs the confirmation popup before the screen finishes.
        AnswerWriteActivity write = open(newAsks().get(1));
        type(write, R.id.inputAnswer, "마카롱 답변");
        tap(write.findViewById(R.id.sendBtn));
        answerPopup(write, R.id.positiveBtn);
        waitFor("the paid answer to be sent", write::isFinishing);
        // After answering the paid question, the answerer's balance is 3, the same number the
        // asker granted and set on the question.
        assertEquals(3, balance(answerer));

        // Once the paid question is answered, the free one is at index 0. Reopening its answer
        // fills inputAnswer with the stored text.
        PostDTO free = answer(newAsks().get(0), "처음 답변");
        write = open(free);
        assertEquals("처음 답변", text(write, R.id.inputAnswer));
        type(write, R.id.inputAnswer, "고친 답변");
        tap(write.findViewById(R.id.sendBtn));
        waitFor("the edit to be sent", write::isFinishing);
        assertEquals("고친 답변", post(free).get("answer").getAsString());

        write = open(free);
        // On one's own answer the report button shows a popup with a delete choice. After the
        // delete, the stored post's statusType is 100.
        tap(write.findViewById(R.id.reportBtn));
        answerPopup(write, R.id.deleteBtn);
        waitFor("the answer to be deleted", write::isFinishing);
        assertEquals(AnswerWriteActivity.RESULT_REMOVE_ANSWER, shadowOf(write).getResultCode());
        assertEquals(100, post(free).get("statusType").getAsInt());
    }

    @Test
    public void reportingAQuestionCanBlockTheAskerAndPaidOnesAreConfirmedFirst() {
        MemberDTO answerer = signUp("answerer");
        takeMacaronQuestions(2);
        MemberDTO asker = signUp("asker");
        grantPoints(asker, 2);
        as(asker);
        ask(answerer, "유료 질문", 400, 2);
        ask(answerer, "나쁜 질문", 300, 0);
        as(answerer);
        // The report button on the older, paid question only starts an AKDialogActivity; the
        // report flow is not entered.
        AnswerWriteActivity write = open(newAsks().get(1));
        tap(write.findViewById(R.id.reportBtn));
        assertEquals(AKDialogActivity.class.getName(), nextStarted(write).getComponent().getClassName());

        write = open(newAsks().get(0));
        tap(write.findViewById(R.id.reportBtn));
        // Three popups follow in order: a choice of radio3, then radio2, then a plain
        // confirmation. The result is RESULT_REMOVE_ASK, one report of type 300, and one block row
        // for the asker.
        answerPopup(write, R.id.radio3, R.id.positiveBtn);
        answerPopup(write, R.id.radio2, R.id.positiveBtn);
        answerPopup(write, R.id.positiveBtn);
        assertEquals(AnswerWriteActivity.RESULT_REMOVE_ASK, shadowOf(write).getResultCode());
        assertEquals(300, server.store.table("report").first(r -> true).get("type").getAsInt());
        assertEquals(1, server.store.table("block").count(b -> b.get("blockId").getAsLong() == asker.getId()));
        assertTrue(newAsks().isEmpty());
    }

    @Test
    public void deletingTheOneStoredImageRemovesItOnTheServer() {
        MemberDTO answerer = signUp("answerer");
        signUp("asker");
        ask(answerer, "사진 보여 주세요", 100, 0);
        as(answerer);
        // withAnswerImage uploads a one-byte image to the answer, so the screen opens with
        // writeImg visible.
        PostDTO answered = withAnswerImage(answer(newAsks().get(0), "여기요"));

        AnswerWriteActivity write = open(answered);
        View images = write.findViewById(R.id.writeImg);
        assertEquals(View.VISIBLE, images.getVisibility());
        tap(images.findViewById(R.id.deleteBtn));
        // The image view goes GONE only after the server delete. After that, no image rows are
        // left whose targetId is the answer.
        waitFor("the image to be removed", () -> images.getVisibility() == View.GONE);
        assertEquals(0, server.store.table("image").count(i -> i.get("targetId").getAsLong() == answered.getId()));
        // Going back returns RESULT_ANSWER_POST_WRITE_OK with the post under "data", and its image
        // list is now empty.
        write.onBackPressed();
        PostDTO returned = (PostDTO) shadowOf(write).getResultIntent().getSerializableExtra("data");
        assertEquals(AnswerWriteActivity.RESULT_ANSWER_POST_WRITE_OK, shadowOf(write).getResultCode());
        assertTrue(returned.getAnswerImageDTOList().isEmpty());
    }

    /** Opens the answer screen as the new-questions list and the detail screen do. */
    private static AnswerWriteActivity open(PostDTO post) {
        AnswerWriteActivity write = launch(AnswerWriteActivity.class, new Intent(context(), AnswerWriteActivity.class).putExtra("post", post));
        settle(300);
        return write;
    }

    /**
     * Reads the raw stored post from the fake server's "post" table, so the tests can check fields
     * such as answer and statusType.
     */
    private static com.google.gson.JsonObject post(PostDTO post) {
        return server.store.table("post").get(post.getId());
    }

    /**
     * Loads the current member's feed through searchPostList with only memberId set.
     */
    private static List<PostDTO> feed() {
        Map<String, Object> page = new HashMap<>();
        page.put("memberId", me().getId());
        return result(PostManager.api(context()).searchPostList(page)).getPostDTOList();
    }
}
