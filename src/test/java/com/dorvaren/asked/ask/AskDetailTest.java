/*
 * Tests the detail of an answered question, opened from the answerer's profile or directly with
 * feedType 300. In the first test a third member likes, scraps and shares the answer, and opens
 * its image and both profiles. Each action is checked by the intent it starts or by the server's
 * store. Going back returns result 10 and the post marked as scrapped. In the second test another
 * member reports the free answer, and the answerer meets a warning on the paid answer and edit and
 * delete choices on the free one.
 */
package com.dorvaren.asked.ask;

import android.content.Intent;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.main.chlid.view.NewsView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail of an answered question (AskDetailActivity), opened from the answerer's profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AskDetailTest extends AskingHarness {

    @Test
    public void readerLikesScrapsSharesAndOpensImagesAndProfiles() {
        MemberDTO answerer = signUp("answerer");
        MemberDTO asker = signUp("asker");
        ask(answerer, "오늘 날씨 어때요?", 300, 0);
        as(answerer);
        PostDTO answered = withAnswerImage(answer(newAsks().get(0), "맑아요"));
        MemberDTO reader = signUp("reader");
        UserProfileActivity profile = launch(UserProfileActivity.class,
                new Intent(context(), UserProfileActivity.class).putExtra("member", fetch(answerer)));
        // The first NewsView row of the profile's answers list opens the detail. Following the
        // intent it started gives the running AskDetailActivity.
        tap(row(answers(profile), NewsView.class, 0).findViewById(R.id.totalArea));
        Intent opened = nextStarted(profile);
        AskDetailActivity detail = follow(opened);
        settle(300);
        // privateTxt shows the asker's name, "asker", for this question.
        assertEquals("asker", text(detail, R.id.privateTxt));

        tap(detail.findViewById(R.id.likeBtn));
        waitFor("the like", () -> text(detail, R.id.likeState).equals("1"));
        tap(detail.findViewById(R.id.scrapBtn));
        waitFor("the scrap", () -> detail.findViewById(R.id.scrapBtn).isSelected());
        // The scrap is stored under the reader's id, and the reader is the current member since
        // their sign-up.
        assertEquals(1, server.store.table("scrap").count(s -> s.get("memberId").getAsLong() == reader.getId()));
        tap(detail.findViewById(R.id.shareBtn));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(detail).getAction());
        tap(detail.findViewById(R.id.multiAnswerImg).findViewById(R.id.askImg));
        assertEquals(ImageDetailActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        // privateArea leads to the asker's profile and profileArea to the answerer's. profileOf
        // checks each intent's target before reading its member.
        tap(detail.findViewById(R.id.privateArea));
        assertEquals(asker.getId(), profileOf(nextStarted(detail)).getId());
        tap(detail.findViewById(R.id.profileArea));
        assertEquals(answerer.getId(), profileOf(nextStarted(detail)).getId());

        // Going back returns result code 10 and the post with isCheckScrap set, under the "post"
        // extra.
        detail.onBackPressed();
        assertEquals(10, shadowOf(detail).getResultCode());
        assertTrue(((PostDTO) shadowOf(detail).getResultIntent().getSerializableExtra("post")).isCheckScrap());
        assertEquals(answered.getId(), ((PostDTO) shadowOf(detail).getResultIntent().getSerializableExtra("post")).getId());
    }

    @Test
    public void answererEditsOrDeletesFreeAnswersOnlyAndOthersReport() {
        MemberDTO answerer = signUp("answerer");
        takeMacaronQuestions(2);
        MemberDTO asker = signUp("asker");
        grantPoints(asker, 2);
        as(asker);
        ask(answerer, "유료 질문", 200, 2);
        ask(answerer, "무료 질문", 100, 0);
        as(answerer);
        // Each answer() takes index 0: first the newer, free question, and then the paid one,
        // which moves to index 0 once the free one is answered.
        PostDTO free = answer(newAsks().get(0), "무료 답변");
        PostDTO paid = answer(newAsks().get(0), "유료 답변");

        // The newly signed-up reader is the current member here, so the report button leads to the
        // report flow: radio1, then a confirmation.
        signUp("reader");
        AskDetailActivity detail = open(free);
        tap(detail.findViewById(R.id.reportBtn));
        answerPopup(detail, R.id.radio1, R.id.positiveBtn);
        answerPopup(detail, R.id.positiveBtn);
        assertTrue(detail.isFinishing());
        assertEquals(AskDetailActivity.RESULT_REMOVE_ANSWER, shadowOf(detail).getResultCode());
        assertEquals(1, server.store.table("report").count(r -> r.get("targetId").getAsLong() == free.getId()));

        as(answerer);
        // For the answerer, reporting on the paid answer starts a dialog with
        // macaronAskDeleteWarningTxt instead of the edit and delete choices.
        detail = open(paid);
        tap(detail.findViewById(R.id.reportBtn));
        Intent warning = nextStarted(detail);
        assertEquals(AKDialogActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals(context().getString(R.string.macaronAskDeleteWarningTxt), warning.getStringExtra("txtContent"));

        detail = open(free);
        tap(detail.findViewById(R.id.reportBtn));
        // modifyBtn starts AnswerWriteActivity. The same detail screen is then used again for the
        // delete choice.
        answerPopup(detail, R.id.modifyBtn);
        assertEquals(AnswerWriteActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        settle(700);
        tap(detail.findViewById(R.id.reportBtn));
        answerPopup(detail, R.id.deleteBtn);
        waitFor("the answer to be deleted", detail::isFinishing);
        assertEquals(AskDetailActivity.RESULT_REMOVE_ANSWER, shadowOf(detail).getResultCode());
        // Deleting the free answer sets its stored statusType to 100.
        assertEquals(100, server.store.table("post").get(free.getId()).get("statusType").getAsInt());
    }

    /**
     * Launches the detail with feedType 300 and the given post, then settles 300 ms so that its
     * views are filled before the test reads them.
     */
    private static AskDetailActivity open(PostDTO post) {
        AskDetailActivity detail = launch(AskDetailActivity.class,
                new Intent(context(), AskDetailActivity.class).putExtra("feedType", 300).putExtra("post", post));
        settle(300);
        return detail;
    }

    private static MemberDTO profileOf(Intent intent) {
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        return (MemberDTO) intent.getSerializableExtra("member");
    }
}
