/*
 * Checks comments on answers from end to end. In QnaDetailActivity they are written, edited and
 * deleted; in CommentDetailActivity they are listed and edited. Each step is confirmed in both the
 * views and the server's comment table. Edits and deletes go through the comment's report button,
 * which opens the modify popup (menu type 300) for the member's own comment. The previewed helper
 * reads the comments shown under the first answer row and returns null past the last one.
 */
package com.dorvaren.asked.qna;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.qna.CommentDetailActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.dto.qna.AnswerCommentDTO;
import com.dorvaren.asked.dto.qna.AnswerPostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Comments on answers, in the question's detail and in the answer's comment screen. */
public class QnaCommentTest extends QnaHarness {

    @Test
    public void addsEditsAndDeletesACommentInTheDetail() {
        signUp("asker");
        QuestionPostDTO question = question("질문", 0);
        answer(question, "답변");
        signUp("commenter");
        QnaDetailActivity detail = detail(question);

        // commentAddBtn on the answer row opens the detail's comment input for that answer.
        tap(row(detail, 1).findViewById(R.id.commentAddBtn));
        type(detail, R.id.inputComment, "좋은 답변이네요");
        tap(detail.findViewById(R.id.commentSendBtn));
        waitFor("the comment row", () -> previewed(detail, 0) != null);
        // The server id is looked up by the comment's text, so later checks follow the same row
        // through the edit and the delete.
        Long sent = server.store.table("comment").first(c -> "좋은 답변이네요".equals(c.get("contents").getAsString())).get("id").getAsLong();
        assertEquals("좋은 답변이네요", text(previewed(detail, 0), R.id.commentContent));
        assertEquals("1", text(row(detail, 1), R.id.commentCount));

        tap(previewed(detail, 0).findViewById(R.id.commentReportBtn));
        modifyPopup(detail, 300, R.id.modifyBtn);
        EditText input = detail.findViewById(R.id.inputComment);
        // Choosing modify puts the old text back into the input. The same send button then saves
        // an edit instead of a new comment.
        assertEquals("좋은 답변이네요", input.getText().toString());
        input.setText("정말 좋은 답변이네요");
        tap(detail.findViewById(R.id.commentSendBtn));
        waitFor("the edit", () -> "정말 좋은 답변이네요".equals(text(previewed(detail, 0), R.id.commentContent)));
        assertEquals("정말 좋은 답변이네요", server.store.table("comment").get(sent).get("contents").getAsString());

        tap(previewed(detail, 0).findViewById(R.id.commentReportBtn));
        modifyPopup(detail, 300, R.id.deleteBtn);
        waitFor("the comment to go", () -> "0".equals(text(row(detail, 1), R.id.commentCount)));
        assertNull(server.store.table("comment").get(sent));
    }

    @Test
    public void showsAllCommentsOfAnAnswerAndEditsAnOlderOne() {
        signUp("asker");
        QuestionPostDTO question = question("질문", 0);
        AnswerPostDTO answer = answer(question, "답변");
        signUp("commenter");
        AnswerCommentDTO oldest = comment(answer, "댓글 1");
        for (int i = 2; i <= 5; i++) {
            comment(answer, "댓글 " + i);
        }
        QnaDetailActivity detail = detail(question);
        // The more button sits on the third previewed comment and opens the answer's full comment
        // screen.
        tap(previewed(detail, 2).findViewById(R.id.moreBtn));
        Intent started = nextStarted(detail);
        CommentDetailActivity comments = follow(started);
        RecyclerView list = comments.findViewById(R.id.recycler);
        // Seven rows: the five comments plus two other rows. The oldest comment lands at row 5.
        waitFor("the comments", () -> list.getAdapter().getItemCount() == 5 + 2);
        assertEquals("댓글 1", text(row(comments, 5), R.id.commentContent));

        tap(row(comments, 5).findViewById(R.id.commentReportBtn));
        modifyPopup(comments, 300, R.id.modifyBtn);
        type(comments, R.id.inputComment, "고친 댓글 1");
        tap(comments.findViewById(R.id.commentSendBtn));
        waitFor("the edited row", () -> "고친 댓글 1".equals(text(row(comments, 5), R.id.commentContent)));
        assertEquals("고친 댓글 1", server.store.table("comment").get(oldest.getId()).get("contents").getAsString());

        // Going back leaves result code 10, which the detail receives through deliverResult. Its
        // preview is then checked to start with the newest comment.
        comments.onBackPressed();
        assertEquals(10, shadowOf(comments).getResultCode());
        deliverResult(detail, started, comments);
        settle(300);
        assertEquals("댓글 5", text(previewed(detail, 0), R.id.commentContent));
    }

    /** Comments stop at 200 characters. */
    @Test
    public void commentLimit() {
        signUp("asker");
        QuestionPostDTO question = question("질문", 0);
        answer(question, "답변");
        QnaDetailActivity detail = detail(question);
        tap(row(detail, 1).findViewById(R.id.commentAddBtn));
        EditText input = detail.findViewById(R.id.inputComment);
        // A 201-character string of 'a' is set at once. The field keeps 200 characters and shows a
        // toast instead of taking the extra one.
        input.setText(new String(new char[201]).replace('\0', 'a'));
        assertEquals(200, input.length());
        assertEquals(detail.getString(R.string.qnaAnswerCommentMaxStringMsg), latestToast());
    }

    /** The i-th comment previewed under the first answer of the detail, or null. */
    private static View previewed(QnaDetailActivity detail, int i) {
        ViewGroup container = row(detail, 1).findViewById(R.id.commentContainer);
        // Returning null past the last child lets waitFor poll until the comment row appears.
        return i < container.getChildCount() ? container.getChildAt(i) : null;
    }
}
