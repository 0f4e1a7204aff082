/*
 * Drives QnaDetailActivity as different members and checks each action both on the screen and in
 * the server's tables in server.store. A later signUp makes that member the one who acts, so one
 * member writes the content and another rates, bookmarks or reports it. Popups that start as
 * activities are followed with nextStarted and follow, and answered with deliverResult. The
 * emotion picker is a PopupWindow, read from the application shadow instead. Row 0 of the detail
 * list is the question and row 1 is its first answer.
 */
package com.dorvaren.asked.qna;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ModifyPopupActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.dto.qna.AnswerCommentDTO;
import com.dorvaren.asked.dto.qna.AnswerPostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating, bookmarking, reporting and deleting in a question's detail. */
public class QnaActionsTest extends QnaHarness {

    /** One emotion per member: tapping it again takes it back. */
    @Test
    public void ratesAnAnswerWithAnEmotion() {
        signUp("asker");
        QuestionPostDTO question = question("질문", 0);
        answer(question, "답변");
        signUp("reader");
        QnaDetailActivity detail = detail(question);
        tap(row(detail, 1).findViewById(R.id.emotionBtn));
        View popup = latestPopup().getContentView();
        // The popup loads its counts after it opens, so the test waits for the first count of 0
        // before tapping anything.
        waitFor("the ratings", () -> "0".equals(text(popup, R.id.emotionHelpCount)));

        tap(popup.findViewById(R.id.emotionHelp));
        waitFor("the rating", () -> "1".equals(text(popup, R.id.emotionHelpCount)));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.helpSelect).getVisibility());
        // One tap updates three places: the popup count, the popup's selected mark and the count
        // on the answer row itself.
        assertEquals("1", text(row(detail, 1), R.id.emotionCount));
        settle(700);
        // A second tap on the same emotion withdraws the rating. The table check shows the server
        // row was deleted, not just the popup count reset.
        tap(popup.findViewById(R.id.emotionHelp));
        waitFor("the rating taken back", () -> "0".equals(text(popup, R.id.emotionHelpCount)));
        assertEquals(0, server.store.table("answerRating").count(r -> true));
    }

    @Test
    public void bookmarksTheQuestion() {
        signUp("asker");
        QuestionPostDTO question = question("저장할 질문", 0);
        signUp("reader");
        QnaDetailActivity detail = detail(question);
        tap(row(detail, 0).findViewById(R.id.scrapBtn));
        waitFor("the bookmark", () -> row(detail, 0).findViewById(R.id.scrapBtn).isSelected());
        // Row 0's scrap button stores the question. The count by question id shows exactly one
        // storage row, and the detail also leaves result code 10.
        assertEquals(1, server.store.table("storage").count(s -> question.getId() == s.get("questionPostId").getAsLong()));
        assertEquals(10, shadowOf(detail).getResultCode());
    }

    /** Reports of an answer and a comment confirm; a reported question closes its detail. */
    @Test
    public void reportsAQuestionAnAnswerAndAComment() {
        signUp("asker");
        QuestionPostDTO question = question("신고할 질문", 0);
        AnswerPostDTO answer = answer(question, "신고할 답변");
        AnswerCommentDTO comment = comment(answer, "신고할 댓글");
        signUp("reporter");
        QnaDetailActivity detail = detail(question);

        ViewGroup comments = row(detail, 1).findViewById(R.id.commentContainer);
        tap(comments.getChildAt(0).findViewById(R.id.commentReportBtn));
        report(detail, R.id.radio1);
        // Reporting a comment or an answer opens AKDialogActivity to confirm, while the detail
        // stays open.
        assertEquals(AKDialogActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        assertNotNull(report("comment", comment.getId()));

        tap(row(detail, 1).findViewById(R.id.reportBtn));
        report(detail, R.id.radio2);
        assertEquals(AKDialogActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        assertNotNull(report("answer", answer.getId()));

        // The question is reported last because reporting it, after the extra positive
        // confirmation, finishes the detail with result code 5.
        tap(row(detail, 0).findViewById(R.id.reportBtn));
        report(detail, R.id.radio3);
        answerPopup(detail, R.id.positiveBtn);
        assertTrue(detail.isFinishing());
        assertEquals(5, shadowOf(detail).getResultCode());
        assertEquals(300, report("question", question.getId()).get("type").getAsInt());
    }

    @Test
    public void deletesMyQuestion() {
        signUp("asker");
        QuestionPostDTO question = question("지울 질문", 0);
        QnaDetailActivity detail = detail(question);
        // On the author's own question the same report button opens the modify popup instead, with
        // menu type 100 for a question.
        tap(row(detail, 0).findViewById(R.id.reportBtn));
        Intent started = nextStarted(detail);
        assertEquals(100, started.getIntExtra("reportMenuType", 0));
        ModifyPopupActivity popup = follow(started);
        assertEquals(detail.getString(R.string.qnaDeleteTxt), text(popup, R.id.deleteTxt));
        tap(popup.findViewById(R.id.deleteBtn));
        // Deleting ends the detail with the same result code 5 as reporting the question, and the
        // question row leaves the server.
        deliverResult(detail, started, popup);
        waitFor("the detail to close", detail::isFinishing);
        assertEquals(5, shadowOf(detail).getResultCode());
        assertNull(server.store.table("question").get(question.getId()));
    }

    /** Picks a reason in the report popup that the screen started and sends it. */
    private static void report(Activity screen, int reason) {
        Intent started = nextStarted(screen);
        ReportSelectPopupActivity popup = follow(started);
        // The send button starts disabled and only a picked reason enables it, so this is asserted
        // before a reason is chosen.
        assertFalse(popup.findViewById(R.id.positiveBtn).isEnabled());
        tap(popup.findViewById(reason));
        tap(popup.findViewById(R.id.positiveBtn));
        deliverResult(screen, started, popup);
    }

    private static JsonObject report(String target, Long id) {
        return server.store.table("report").first(r -> target.equals(r.get("target").getAsString())
                && id == r.get("targetId").getAsLong());
    }

    /**
     * The emotion picker is a PopupWindow, not an activity, so it is read from the application
     * shadow's latest popup.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
