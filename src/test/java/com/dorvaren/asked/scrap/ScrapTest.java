/*
 * Exercises ScrapActivity's two pages: scrapped answers in NewsScrapFragment and stored community
 * questions in QnaScrapFragment. Each row has its own like, report, scrap and open actions.
 * Content is made through the API as several members, switching with signUp and as. Scrap and
 * storage rows are registered directly, so the box opens already filled. The box is checked
 * through the activities it starts, the rows that leave its list, the server's tables, and the
 * result code and extras it leaves. Rows appear newest scrap first, so the last item scrapped is
 * row 0.
 */
package com.dorvaren.asked.scrap;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.activity.qna.QnaWriteActivity;
import com.dorvaren.asked.activity.scrap.ScrapActivity;
import com.dorvaren.asked.activity.scrap.fragment.NewsScrapFragment;
import com.dorvaren.asked.activity.scrap.fragment.QnaScrapFragment;
import com.dorvaren.asked.activity.scrap.fragment.view.NewsScrapView;
import com.dorvaren.asked.ask.AskingHarness;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.fragment.main.chlid.view.QnaViewDetail;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.network.manager.QnaManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scrap box (ScrapActivity): scrapped answers and stored community questions. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrapTest extends AskingHarness {

    @Test
    public void scrappedAnswersAreLikedOpenedEditedDeletedAndUnscrapped() {
        MemberDTO answerer = signUp("answerer");
        MemberDTO me = signUp("me");
        signUp("asker");
        ask(answerer, "남의 질문", 100, 0);
        ask(me, "내 질문", 100, 0);
        as(answerer);
        PostDTO others = withAnswerImage(answer(newAsks().get(0), "남의 답변"));
        as(me);
        PostDTO mine = answer(newAsks().get(0), "내 답변");
        // others is scrapped before mine, so mine is row 0 and others is row 1.
        scrap(others);
        scrap(mine);
        ScrapActivity box = launch(ScrapActivity.class);
        RecyclerView list = list(box, NewsScrapFragment.class);

        tap(row(list, NewsScrapView.class, 1).findViewById(R.id.likeBtn));
        waitFor("the like", () -> text(row(list, NewsScrapView.class, 1), R.id.likeState).equals("1"));
        tap(row(list, NewsScrapView.class, 1).findViewById(R.id.totalArea));
        assertEquals(AskDetailActivity.class.getName(), nextStarted(box).getComponent().getClassName());

        // The same row view is reused for the delete after the modify, since mine stays at row 0
        // until it is deleted.
        View own = row(list, NewsScrapView.class, 0);
        tap(own.findViewById(R.id.reportBtn));
        // For the member's own answer the report button opens the modify menu. Modify starts
        // AnswerWriteActivity with the answer under post.
        answerPopup(box, R.id.modifyBtn);
        Intent edit = nextStarted(box);
        assertEquals(AnswerWriteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(mine.getId(), ((PostDTO) edit.getSerializableExtra("post")).getId());
        settle(700);
        tap(own.findViewById(R.id.reportBtn));
        answerPopup(box, R.id.deleteBtn);
        // Deleting drops the row (3 to 2 items), but the post stays in its table with statusType
        // 100. The box then leaves result code 54 with isNewsModify set.
        waitFor("the deleted answer's row to go", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(100, server.store.table("post").get(mine.getId()).get("statusType").getAsInt());
        assertEquals(54, shadowOf(box).getResultCode());
        assertTrue(shadowOf(box).getResultIntent().getBooleanExtra("isNewsModify", false));

        // Unscrapping the last answer leaves only the list's one extra row and removes all of this
        // member's scrap rows.
        tap(row(list, NewsScrapView.class, 0).findViewById(R.id.scrapBtn));
        waitFor("the unscrapped row to go", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, server.store.table("scrap").count(s -> s.get("memberId").getAsLong() == me.getId()));
    }

    @Test
    public void theBoxRebuiltAsOnRotationRefreshesItsPagesAndLeadsOutOfAnEmptyOne() {
        signUp("me");
        // setup followed by recreate rebuilds the activity as a configuration change would, so the
        // page fragments must work after being restored.
        ScrapActivity box = Robolectric.buildActivity(ScrapActivity.class).setup().recreate().get();
        ((TabLayout) box.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 is the stored-question page. This member has nothing stored, so refreshing it
        // shows the empty view, whose button ends the box with result code 52.
        View page = fragment(box, QnaScrapFragment.class).getView();
        pullToRefresh(page.findViewById(R.id.swipeRefresh));
        waitFor("the empty page", () -> page.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        tap(page.findViewById(R.id.emptyBtn));
        assertEquals(52, shadowOf(box).getResultCode());
        assertTrue(box.isFinishing());
    }

    @Test
    public void storedQuestionsAreOpenedAnsweredUnstoredEditedDeletedAndReported() {
        MemberDTO writer = signUp("writer");
        QuestionPostDTO answered = question("답변 달린 질문");
        QuestionPostDTO reported = question("신고할 질문");
        signUp("helper");
        result(QnaManager.api(context()).registerAnswerPost(answered.getId(), me().getId(), "답변", true));
        MemberDTO me = signUp("me");
        QuestionPostDTO mine = question("내 질문");
        // The questions are stored in the order answered, reported, mine. So the list shows mine
        // at row 0, reported at 1 and answered at 2, plus one extra row.
        for (QuestionPostDTO question : new QuestionPostDTO[]{answered, reported, mine}) {
            result(QnaManager.api(context()).registQuestionPostStorage(question.getId(), me.getId()));
        }
        ScrapActivity box = launch(ScrapActivity.class, new Intent(context(), ScrapActivity.class).putExtra("isQna", true));
        RecyclerView list = list(box, QnaScrapFragment.class);
        waitFor("three stored questions", () -> list.getAdapter().getItemCount() == 4);

        tap(row(list, QnaViewDetail.class, 2).findViewById(R.id.totalArea));
        assertEquals(QnaDetailActivity.class.getName(), nextStarted(box).getComponent().getClassName());
        tap(row(list, QnaViewDetail.class, 2).findViewById(R.id.answerBtn));
        Intent answering = nextStarted(box);
        // The answer button opens the same question with isStartAnswer set, unlike the plain row
        // tap.
        assertTrue(answering.getBooleanExtra("isStartAnswer", false));
        tap(row(list, QnaViewDetail.class, 2).findViewById(R.id.scrapBtn));
        waitFor("the unstored row to go", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(0, server.store.table("storage").count(s -> s.get("questionPostId").getAsLong() == answered.getId()));

        tap(row(list, QnaViewDetail.class, 1).findViewById(R.id.reportBtn));
        // Reporting with the fifth reason removes the row at once, and then a dialog carrying the
        // report-complete text is started.
        answerPopup(box, R.id.radio5, R.id.positiveBtn);
        waitFor("the reported row to go", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(context().getString(R.string.reportCompleteContent), nextStarted(box).getStringExtra("txtContent"));
        assertEquals(1, reports("question", reported.getId()));

        tap(row(list, QnaViewDetail.class, 0).findViewById(R.id.reportBtn));
        answerPopup(box, R.id.modifyBtn);
        assertEquals(QnaWriteActivity.class.getName(), nextStarted(box).getComponent().getClassName());
        settle(700);
        // After the modify menu started QnaWriteActivity, the same own row is opened again for
        // delete. Unlike answers, the question row is removed from its table.
        tap(row(list, QnaViewDetail.class, 0).findViewById(R.id.reportBtn));
        answerPopup(box, R.id.deleteBtn);
        waitFor("my deleted question's row to go", () -> list.getAdapter().getItemCount() == 1);
        assertNull(server.store.table("question").get(mine.getId()));
        assertTrue(shadowOf(box).getResultIntent().getBooleanExtra("isQnaModify", false));
    }

    @Test
    public void lockedAnswersNeedMacaronsReportsLeaveTheBoxAndMyOwnProfileClosesIt() {
        MemberDTO answerer = signUp("answerer");
        takeMacaronQuestions(2);
        MemberDTO me = signUp("me");
        MemberDTO asker = signUp("asker");
        grantPoints(asker, 2);
        as(asker);
        ask(answerer, "유료 질문", 200, 2);
        ask(me, "내 질문", 100, 0);
        as(answerer);
        PostDTO locked = answer(newAsks().get(0), "잠긴 답변");
        as(me);
        PostDTO mine = answer(newAsks().get(0), "내 답변");
        scrap(mine);
        scrap(locked);
        ScrapActivity box = launch(ScrapActivity.class);
        RecyclerView list = list(box, NewsScrapFragment.class);

        // Row 0 is the locked answer, scrapped last. Opening it brings two popups in turn, and
        // declining the second must start nothing.
        tap(row(list, NewsScrapView.class, 0).findViewById(R.id.totalArea));
        answerPopup(box, R.id.positiveBtn);
        answerPopup(box, R.id.negativeBtn);
        settle(300);
        assertNull("cancel opens no store", shadowOf(box).getNextStartedActivity());

        tap(row(list, NewsScrapView.class, 0).findViewById(R.id.reportBtn));
        // Reporting another member's answer picks the first reason and confirms. The row leaves
        // and the box sets result code 54, as for a delete.
        answerPopup(box, R.id.radio1, R.id.positiveBtn);
        waitFor("the reported row to go", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(1, reports("post", locked.getId()));
        assertEquals(54, shadowOf(box).getResultCode());

        // Row 0 is now the member's own answer, and tapping its profile area finishes the box.
        tap(row(list, NewsScrapView.class, 0).findViewById(R.id.profileArea));
        assertTrue(box.isFinishing());
    }

    private static int reports(String target, long id) {
        // Counts report rows by target kind and id, so a repeated report would show as more than
        // 1.
        return server.store.table("report").count(r -> target.equals(r.get("target").getAsString()) && r.get("targetId").getAsLong() == id);
    }

    private static void scrap(PostDTO post) {
        // Scraps as the member signed in last, which decides whose box holds the post.
        result(PostManager.api(context()).registerScrapPost(post.getId(), me().getId()));
    }
}
