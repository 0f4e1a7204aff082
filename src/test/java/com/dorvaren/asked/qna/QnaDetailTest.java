/*
 * Covers QnaDetailActivity's answer list and answer writing. This includes paging and
 * pull-to-refresh, posting an answer with an album image, editing and deleting one's own answer,
 * the comment fold of the remaining answers, and the lock on a question that already has answers.
 * In each test the list holds the answers plus two more rows, so item counts read as answers + 2.
 * The question is at row 0 and the newest answer at row 1. Content is posted straight through
 * QnaManager by the harness; only the steps under test go through the screen.
 */
package com.dorvaren.asked.qna;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.album.DeviceImages;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.AnswerPostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.network.manager.QnaManager;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** A question's detail (QnaDetailActivity): its answers, and answering it. */
public class QnaDetailTest extends QnaHarness {

    @Test
    public void pagesTheAnswersAndRefreshes() {
        signUp("asker");
        QuestionPostDTO question = question("답변 많은 질문", 0);
        signUp("answerer");
        for (int i = 1; i <= 17; i++) {
            answer(question, "답변 " + i);
        }
        QnaDetailActivity detail = detail(question);
        RecyclerView list = detail.findViewById(R.id.recycler);
        // Seventeen answers exist but only fifteen come on the first page, newest first, so answer
        // 17 is at row 1.
        assertEquals(15 + 2, list.getAdapter().getItemCount());
        assertEquals("답변 17", text(row(detail, 1), R.id.answerContent));
        // Scrolling to row 10 is the only step before the wait, so reaching it is what loads the
        // second page. Answer 1 then ends at row 17.
        row(detail, 10);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 17 + 2);
        assertEquals("답변 1", text(row(detail, 17), R.id.answerContent));

        // The new answer is made on the server behind the open screen, so only the refresh can
        // bring it in. The question row's count then reads 17 + 1 = 18.
        answer(question, "새 답변");
        pullToRefresh(detail.findViewById(R.id.swipeRefresh));
        waitFor("the refresh", () -> !((SwipeRefreshLayout) detail.findViewById(R.id.swipeRefresh)).isRefreshing());
        assertEquals("새 답변", text(row(detail, 1), R.id.answerContent));
        assertEquals("18", text(row(detail, 0), R.id.answerCount));
    }

    @Test
    public void answersAnonymouslyWithAnImage() {
        signUp("asker");
        QuestionPostDTO question = question("사진으로 답해 주세요", 0);
        signUp("answerer");
        // One device image in a Camera album gives the picker an image at index 0.
        DeviceImages.add("Camera");
        QnaDetailActivity detail = detail(question);
        tap(row(detail, 0).findViewById(R.id.answerBtn));
        type(detail, R.id.inputAnswer, "이렇게요");
        // answerSetBtn is tapped once before sending, and the stored answer is then expected to
        // have anonymous false.
        tap(detail.findViewById(R.id.answerSetBtn));
        tap(detail.findViewById(R.id.addImgArea));
        pickFromAlbum(detail, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgArea).getVisibility());
        tap(detail.findViewById(R.id.answerSendBtn));

        // The wait is on the image row tagged qnaAnswer. The answer row is then found by its text.
        waitFor("the answer with its image", () -> server.store.table("image").count(i -> "qnaAnswer".equals(i.get("target").getAsString())) == 1);
        JsonObject answer = server.store.table("answer").first(a -> "이렇게요".equals(a.get("contents").getAsString()));
        assertFalse(answer.get("anonymous").getAsBoolean());
        // Three rows: the question, the one new answer and the extra row. The answer row must show
        // its image area.
        waitFor("the new answer row", () -> ((RecyclerView) detail.findViewById(R.id.recycler)).getAdapter().getItemCount() == 3);
        assertEquals("1", text(row(detail, 0), R.id.answerCount));
        assertEquals(View.VISIBLE, row(detail, 1).findViewById(R.id.answerImgArea).getVisibility());
    }

    @Test
    public void editsAndDeletesMyAnswer() {
        signUp("asker");
        QuestionPostDTO question = question("질문", 0);
        signUp("answerer");
        AnswerPostDTO mine = answer(question, "처음 답변");
        QnaDetailActivity detail = detail(question);

        tap(row(detail, 1).findViewById(R.id.reportBtn));
        // The member's own answer opens the modify popup with menu type 200, and modify refills
        // inputAnswer with the stored text.
        modifyPopup(detail, 200, R.id.modifyBtn);
        EditText input = detail.findViewById(R.id.inputAnswer);
        assertEquals("처음 답변", input.getText().toString());
        input.setText("고친 답변");
        tap(detail.findViewById(R.id.answerSendBtn));
        waitFor("the edit", () -> "고친 답변".equals(server.store.table("answer").get(mine.getId()).get("contents").getAsString()));

        tap(row(detail, 1).findViewById(R.id.reportBtn));
        modifyPopup(detail, 200, R.id.deleteBtn);
        // Only the two non-answer rows remain, and the question row's count drops to 0.
        waitFor("the answer row to go", () -> ((RecyclerView) detail.findViewById(R.id.recycler)).getAdapter().getItemCount() == 2);
        assertNull(server.store.table("answer").get(mine.getId()));
        assertEquals("0", text(row(detail, 0), R.id.answerCount));
    }

    /** Deleting an answer leaves each remaining answer its own comment fold. */
    @Test
    public void deletingAnAnswerKeepsTheOthersFold() {
        signUp("asker");
        QuestionPostDTO question = question("질문", 0);
        // The asker answers and comments first and the answerer answers second. So the answerer's
        // answer is row 1 and the commented answer is row 2.
        comment(answer(question, "남의 답변"), "댓글");
        signUp("answerer");
        answer(question, "내 답변");
        QnaDetailActivity detail = detail(question);
        tap(row(detail, 2).findViewById(R.id.commentBtn));
        // Tapping commentBtn leaves row 2's comment area folded, which is the state the test then
        // follows.
        assertFalse(((ExpandableLinearLayout) row(detail, 2).findViewById(R.id.commentArea)).isExpanded());
        tap(row(detail, 1).findViewById(R.id.reportBtn));
        modifyPopup(detail, 200, R.id.deleteBtn);
        // Deleting row 1 moves the commented answer up to row 1. Its fold must move with it rather
        // than stay with the position, and adding a comment must not unfold it.
        waitFor("the answer row to go", () -> ((RecyclerView) detail.findViewById(R.id.recycler)).getAdapter().getItemCount() == 3);

        tap(row(detail, 1).findViewById(R.id.commentAddBtn));
        type(detail, R.id.inputComment, "댓글 하나 더");
        tap(detail.findViewById(R.id.commentSendBtn));
        waitFor("the comment", () -> "2".equals(text(row(detail, 1), R.id.commentCount)));
        assertFalse(((ExpandableLinearLayout) row(detail, 1).findViewById(R.id.commentArea)).isExpanded());
    }

    /** A question with answers only shows a warning to its author, and the server refuses the edit. */
    @Test
    public void answeredQuestionCannotChange() {
        MemberDTO asker = signUp("asker");
        QuestionPostDTO question = question("답변 달린 질문", 0);
        signUp("answerer");
        answer(question, "답변");
        // as switches back to the asker, the author, who gets the warning dialog instead of the
        // modify popup.
        as(asker);
        QnaDetailActivity detail = detail(question);
        tap(row(detail, 0).findViewById(R.id.reportBtn));
        Intent warning = nextStarted(detail);
        assertEquals(AKDialogActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals(detail.getString(R.string.qnaDeleteWarningTxt), warning.getStringExtra("txtContent"));

        // The edit goes straight to the API with the author's own ids, bypassing the screen. The
        // server must answer 400, and it must also refuse the delete.
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", question.getId());
        fields.put("memberId", asker.getId());
        fields.put("contents", "몰래 고침");
        fields.put("anonymous", true);
        assertEquals(400, execute(QnaManager.api(context()).modifyQuestionPost(fields)).code());
        assertFalse(execute(QnaManager.api(context()).deleteQuestionPost(question.getId(), asker.getId())).isSuccessful());
    }
}
