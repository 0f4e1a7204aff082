/*
 * Exercises the community board, tab 1 of the home page. Questions are written through the harness
 * helpers and answers are registered with QnaManager. openBoard then waits for the list before
 * each test taps rows. Row 0 carries the sort and view buttons, and the questions follow from row
 * 1, newest first unless popular order is picked. Started screens are caught with nextStarted, and
 * server effects are read from the stub store's storage, question and report tables.
 */
package com.dorvaren.asked.fragment.main;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.activity.qna.QnaWriteActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.fragment.main.chlid.QnaListView;
import com.dorvaren.asked.fragment.main.chlid.adapter.QnaAdapter;
import com.dorvaren.asked.fragment.main.chlid.view.QnaViewList;
import com.dorvaren.asked.network.manager.QnaManager;
import com.dorvaren.asked.stub.Store;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community board (home tab 1): questions of everybody, newest or popular first. */
public class QnaBoardTest extends FeedHarness {

    @Test
    public void boardListsQuestionsToBookmarkOpenAnswerAndSeeTheirAuthor() {
        MemberDTO pal = signUp("pal"), me = signUp("me");
        // Two questions by pal: first gets an answer and an image below, while second stays bare.
        QuestionPostDTO first = question(pal, "first", "one");
        question(pal, "second", "two");
        as(pal);
        // pal answers first through QnaManager, giving it one answer.
        result(QnaManager.api(context()).registerAnswerPost(first.getId(), pal.getId(), "an answer", true));
        image("question", first.getId(), "/question/1_q.jpg");
        MainActivity main = openMain(me);
        RecyclerView board = openBoard(main);
        // Newest first: second is in row 1 and first in row 2.
        assertEquals("second", text(row(board, 1), R.id.titleTxt));
        assertEquals("first", text(row(board, 2), R.id.titleTxt));
        tap(row(board, 2).findViewById(R.id.askImgArea));
        ImageDetailVO images = (ImageDetailVO) nextStarted(main).getSerializableExtra("vo");
        assertEquals("/question/1_q.jpg", images.getImageList().get(0).getImageURL());

        tap(row(board, 2).findViewById(R.id.scrapBtn));
        waitFor("the bookmark", () -> row(board, 2).findViewById(R.id.scrapBtn).isSelected());
        // A bookmark here is one row in the storage table for this question.
        assertEquals(1, server.store.table("storage").count(s -> Store.is(s, "questionPostId", first.getId())));

        settle(600);
        tap(row(board, 2).findViewById(R.id.totalArea));
        Intent detail = nextStarted(main);
        assertEquals(QnaDetailActivity.class.getName(), detail.getComponent().getClassName());
        QuestionPostDTO opened = (QuestionPostDTO) detail.getSerializableExtra("questionPost");
        assertEquals(first.getId(), opened.getId());
        opened.setAnswerCount(2L);
        // The detail screen's result carries the question back with answerCount 2, and the row
        // shows it without a reload.
        shadowOf(main).receiveResult(detail, 10, new Intent().putExtra("questionPost", opened));
        assertEquals("2", text(row(board, 2), R.id.answerCount));
        tap(row(board, 2).findViewById(R.id.answerBtn));
        // The answer button opens the detail with isStartAnswer set.
        assertTrue(nextStarted(main).getBooleanExtra("isStartAnswer", false));
        // nameArea opens the author's profile.
        tap(row(board, 2).findViewById(R.id.nameArea));
        assertEquals(UserProfileActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aSecondTapOnTheBookmarkTakesItOff() {
        MemberDTO pal = signUp("pal"), me = signUp("me");
        question(pal, "first", "one");
        MainActivity main = openMain(me);
        RecyclerView board = openBoard(main);
        tap(row(board, 1).findViewById(R.id.scrapBtn));
        waitFor("the bookmark", () -> row(board, 1).findViewById(R.id.scrapBtn).isSelected());

        settle(600);
        tap(row(board, 1).findViewById(R.id.scrapBtn));
        // The second tap removes the bookmark, leaving the storage table empty.
        waitFor("the bookmark gone", () -> !row(board, 1).findViewById(R.id.scrapBtn).isSelected());
        assertEquals(0, server.store.table("storage").count(s -> true));
    }

    @Test
    public void popularSortAndCompactViewReloadTheBoard() {
        MemberDTO pal = signUp("pal"), me = signUp("me");
        QuestionPostDTO first = question(pal, "first", "one");
        question(pal, "second", "two");
        question(pal, "third", "three");
        as(pal);
        result(QnaManager.api(context()).registerAnswerPost(first.getId(), pal.getId(), "an answer", true));
        MainActivity main = openMain(me);
        RecyclerView board = openBoard(main);
        // By date, the newest question, third, heads the board.
        assertEquals("third", text(row(board, 1), R.id.titleTxt));

        tap(row(board, 0).findViewById(R.id.sortTypeBtn));
        // Popular order puts first, the only answered question, in row 1.
        waitFor("the popular order", () -> "first".equals(text(row(board, 1), R.id.titleTxt)));
        tap(row(board, 0).findViewById(R.id.viewTypeBtn));
        // The compact view swaps row 1's holder for a QnaViewList and keeps the popular order.
        waitFor("the compact rows", () -> board.findViewHolderForAdapterPosition(1) instanceof QnaViewList);
        assertEquals("first", text(row(board, 1), R.id.titleTxt));
    }

    @Test
    public void changingTheSortWhileTheBoardLoadsReloadsItByTheNewSort() {
        MemberDTO pal = signUp("pal"), me = signUp("me");
        QuestionPostDTO first = question(pal, "first", "one");
        question(pal, "second", "two");
        as(pal);
        result(QnaManager.api(context()).registerAnswerPost(first.getId(), pal.getId(), "an answer", true));
        MainActivity main = openMain(me);
        RecyclerView board = openBoard(main);
        View sort = row(board, 0).findViewById(R.id.sortTypeBtn);

        ((QnaAdapter) board.getAdapter()).refresh();
        // The refresh() just before has started a reload, so this sort tap lands while it runs.
        // The board is still expected to end up in popular order.
        tap(sort);
        waitFor("the popular order", () -> "first".equals(text(row(board, 1), R.id.titleTxt)));
    }

    @Test
    public void aNewQuestionGoesOnTopAndLeavesTheLastClickedRowAlone() {
        MemberDTO pal = signUp("pal"), me = signUp("me");
        question(pal, "first", "one");
        question(pal, "second", "two");
        MainActivity main = openMain(me);
        RecyclerView board = openBoard(main);
        // Bookmarking row 2 makes it the last clicked row.
        tap(row(board, 2).findViewById(R.id.scrapBtn));
        waitFor("the bookmark", () -> row(board, 2).findViewById(R.id.scrapBtn).isSelected());

        tap(main.findViewById(R.id.qnaWriteBtn));
        Intent write = nextStarted(main);
        QnaWriteActivity writer = follow(write);
        type(writer, R.id.inputTitle, "mine");
        type(writer, R.id.inputAsk, "my question");
        tap(writer.findViewById(R.id.sendBtn));
        waitFor("the question saved", writer::isFinishing);
        // The new question arrives through the writer's result and goes in at row 1, and the two
        // older ones shift down by one.
        deliverResult(main, write, writer);
        assertEquals("mine", text(row(board, 1), R.id.titleTxt));
        assertEquals("second", text(row(board, 2), R.id.titleTxt));
        assertEquals("first", text(row(board, 3), R.id.titleTxt));
    }

    @Test
    public void myUnansweredQuestionIsEditedOrDeletedAndAnAnsweredOneIsKept() {
        MemberDTO pal = signUp("pal"), me = signUp("me");
        // Both questions are mine: answered gets pal's answer, while open stays unanswered and,
        // being newer, sits in row 1.
        QuestionPostDTO answered = question(me, "answered", "one");
        QuestionPostDTO open = question(me, "open", "two");
        as(pal);
        result(QnaManager.api(context()).registerAnswerPost(answered.getId(), pal.getId(), "an answer", true));
        MainActivity main = openMain(me);
        RecyclerView board = openBoard(main);

        // My own answered question only leads to AKDialogActivity, with no edit or delete choice.
        tap(row(board, 2).findViewById(R.id.reportBtn));
        assertEquals(AKDialogActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        tap(row(board, 1).findViewById(R.id.reportBtn));
        answerPopup(main, R.id.modifyBtn);
        Intent modify = nextStarted(main);
        // Modify on my open question starts the writer with isModify and that question.
        assertTrue(modify.getBooleanExtra("isModify", false));
        assertEquals(open.getId(), ((QuestionPostDTO) modify.getSerializableExtra("questionPost")).getId());

        settle(600);
        tap(row(board, 1).findViewById(R.id.reportBtn));
        answerPopup(main, R.id.deleteBtn);
        waitFor("the deletion", () -> "answered".equals(text(row(board, 1), R.id.titleTxt)));
        // Deleting removes the question from the server, and answered moves up to row 1.
        assertNull(server.store.table("question").get(open.getId()));
    }

    @Test
    public void reportingAnotherMembersQuestionNeedsAReason() {
        MemberDTO pal = signUp("pal"), me = signUp("me");
        QuestionPostDTO other = question(pal, "other", "one");
        MainActivity main = openMain(me);
        RecyclerView board = openBoard(main);

        tap(row(board, 1).findViewById(R.id.reportBtn));
        // Confirming without picking a reason files no report.
        answerPopup(main, R.id.positiveBtn);
        assertEquals(0, server.store.table("report").count(r -> true));

        settle(600);
        tap(row(board, 1).findViewById(R.id.reportBtn));
        // The row count is taken before the report is sent, so its removal can be checked as one
        // row fewer.
        int rows = board.getAdapter().getItemCount();
        answerPopup(main, R.id.radio2, R.id.positiveBtn);
        assertEquals(AKDialogActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // With radio2 picked, a report of type 200 is stored for the question.
        assertEquals(200L, (long) Store.lng(server.store.table("report").first(r -> Store.is(r, "targetId", other.getId())), "type"));
        waitFor("the row gone", () -> board.getAdapter().getItemCount() == rows - 1);
    }

    /** A question written by the member as QnaWriteActivity sends it (shown with its author's name). */
    private static QuestionPostDTO question(MemberDTO author, String title, String contents) {
        // as(author) first, so the question is written in the author's session.
        as(author);
        return question(title, contents);
    }

    /** Selects the community tab of the home page and returns its list once loaded. */
    private static RecyclerView openBoard(MainActivity main) {
        // HomeFragment is looked up on the activity, and its tab 1 holds the board.
        HomeFragment home = fragment(main, HomeFragment.class);
        ((TabLayout) home.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView board = list(find(home.getView(), QnaListView.class));
        // Returns once the adapter holds at least one row.
        waitFor("the board", () -> board.getAdapter().getItemCount() > 0);
        return board;
    }
}
