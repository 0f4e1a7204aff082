/*
 * Exercises the news feed on the main screen's home page. Answers are set up through FeedHarness
 * and the screen is opened for me. Each test then taps a row's buttons and checks what the tap
 * starts, what the row shows afterwards and what the stub server stored. The list is found under
 * the window's decor view. In the tests with one or two answers, the newest answer sits at row 1.
 */
package com.dorvaren.asked.fragment.main;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.main.chlid.AnswerListView;
import com.dorvaren.asked.fragment.main.chlid.NewsListView;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.stub.Store;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news feed (home tab 0): answers of the members I follow and mine, and what a row offers. */
public class NewsFeedTest extends FeedHarness {

    @Test
    public void newsFeedShowsFollowedAnswersToLikeScrapAndOpenTheirAuthor() {
        MemberDTO pal = signUp("pal"), asker = signUp("asker"), me = signUp("me");
        // pal answers asker's question, and me sees it only after following pal below.
        PostDTO post = answered(asker, pal, "what?", "because");
        as(me);
        // Acting as me, registerFriend(pal, me) makes me follow pal, which is what puts pal's
        // answer in my feed.
        result(FriendManager.api(context()).registerFriend(pal.getId(), me.getId()));
        MainActivity main = openMain(me);
        RecyclerView news = list(find(main.getWindow().getDecorView(), NewsListView.class));
        // Row 1 holds the one answer in the feed.
        assertEquals("because", text(row(news, 1), R.id.answerContent));

        tap(row(news, 1).findViewById(R.id.likeBtn));
        // The row's like count is expected to read 1 once the request has come back.
        waitFor("the like", () -> "1".equals(text(row(news, 1), R.id.likeState)));
        tap(row(news, 1).findViewById(R.id.scrapBtn));
        waitFor("the scrap", () -> row(news, 1).findViewById(R.id.scrapBtn).isSelected());
        // A scrap is one row in the server's scrap table for this post.
        assertEquals(1, server.store.table("scrap").count(s -> Store.is(s, "postId", post.getId())));

        tap(row(news, 1).findViewById(R.id.shareBtn));
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps an intent whose text carries the post's id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(String.valueOf(post.getId())));
        tap(row(news, 1).findViewById(R.id.profileArea));
        Intent profile = nextStarted(main);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The author area opens UserProfileActivity with pal, the answerer, not the asker.
        assertEquals(pal.getId(), ((MemberDTO) profile.getSerializableExtra("member")).getId());
    }

    @Test
    public void aRowOpensTheQuestionsImagesTheAnswersImagesAndTheDetail() {
        MemberDTO asker = signUp("asker"), me = signUp("me");
        // Five lines of answer, long enough for the row to show its more control.
        PostDTO post = answered(asker, me, "what?", "one\ntwo\nthree\nfour\nfive");
        // One image on the question side and one on the answer side, both targeting the same post
        // id.
        image("ask", post.getId(), "/ask/1_q.jpg");
        image("answer", post.getId(), "/answer/2_a.jpg");
        MainActivity main = openMain(me);
        RecyclerView news = list(find(main.getWindow().getDecorView(), NewsListView.class));

        tap(row(news, 1).findViewById(R.id.askImgArea));
        ImageDetailVO asked = (ImageDetailVO) nextStarted(main).getSerializableExtra("vo");
        assertEquals("/ask/1_q.jpg", asked.getImageList().get(0).getImageURL());
        // Inside multiImg the answer's image view reuses the askImg id, and tapping it opens the
        // answer's image.
        tap(row(news, 1).findViewById(R.id.multiImg).findViewById(R.id.askImg));
        ImageDetailVO answered = (ImageDetailVO) nextStarted(main).getSerializableExtra("vo");
        assertEquals("/answer/2_a.jpg", answered.getImageList().get(0).getImageURL());
        // The more control only appears after layout, hence the wait before tapping it.
        waitFor("the answer's more", () -> row(news, 1).findViewById(R.id.answerMore).isShown());
        tap(row(news, 1).findViewById(R.id.answerMore));
        Intent detail = nextStarted(main);
        assertEquals(AskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post.getId(), ((PostDTO) detail.getSerializableExtra("post")).getId());
    }

    @Test
    public void theNewsFeedPagesByTheLastAnswerDate() {
        MemberDTO asker = signUp("asker"), me = signUp("me");
        // 17 answers, spaced apart by answered's settle so that their answer dates differ for date
        // paging.
        for (int i = 1; i <= 17; i++) {
            answered(asker, me, "question " + i, "answer " + i);
        }
        MainActivity main = openMain(me);
        RecyclerView news = list(find(main.getWindow().getDecorView(), NewsListView.class));
        // The first page holds 15 answers, and the test counts 2 + 2 further rows along with them.
        assertEquals(15 + 2 + 2, news.getAdapter().getItemCount());
        // Reaching row 12 is expected to load the page after the last answer date. Only 2 answers
        // remain, so the count rises by 2, to 21.
        row(news, 12);
        waitFor("the next page", () -> news.getAdapter().getItemCount() == 17 + 2 + 2);
        // Row 19 holds the oldest, answer 1, and the count of 21 shows no answer came twice.
        assertEquals("answer 1", text(row(news, 19), R.id.answerContent));
    }

    @Test
    public void sneakPeekOfAPaidAnswerCostsTwoMacaronsOrOffersTheStore() {
        MemberDTO pal = signUp("pal"), asker = signUp("asker"), me = signUp("me");
        takeMacaronQuestions(pal);
        grantPoints(asker, 10);
        // Type 400 costing 2, answered by pal, who takes macaron questions; for me it is a locked
        // row.
        answer(pal, ask(asker, pal, "secret?", 400, 2), "paid answer");
        as(me);
        result(FriendManager.api(context()).registerFriend(pal.getId(), me.getId()));
        MainActivity main = openMain(me);
        RecyclerView news = list(find(main.getWindow().getDecorView(), NewsListView.class));
        // secretArea marks the locked answer.
        assertEquals(View.VISIBLE, row(news, 1).findViewById(R.id.secretArea).getVisibility());

        // Without macarons the lack dialog follows: its cancel stays here, its store button opens the store.
        sneakPeek(main, news);
        // Without macarons, the lack dialog's negative button starts nothing.
        answerPopup(main, R.id.negativeBtn);
        assertNull(shadowOf(main).getNextStartedActivity());
        sneakPeek(main, news);
        answerPopup(main, R.id.positiveBtn);
        assertEquals(MacaronChargeActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // With 5 macarons and me acting again, the sneak peek opens AskDetailActivity and the row
        // switches to its openArea.
        grantPoints(me, 5);
        as(me);
        sneakPeek(main, news);
        Intent detail = nextStarted(main);
        assertEquals(AskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(View.VISIBLE, row(news, 1).findViewById(R.id.openArea).getVisibility());
        follow(detail);
        // The charge is expected once the detail screen runs: 5 − 2 leaves 3.
        waitFor("the charge", () -> balance(me) == 3);
    }

    @Test
    public void myOwnFreeAnswerCanBeEditedOrDeletedButNotAPaidOne() {
        MemberDTO asker = signUp("asker"), me = signUp("me");
        takeMacaronQuestions(me);
        grantPoints(asker, 10);
        PostDTO free = answered(asker, me, "free?", "free answer");
        answer(me, ask(asker, me, "paid?", 400, 2), "paid answer");
        MainActivity main = openMain(me);
        RecyclerView news = list(find(main.getWindow().getDecorView(), NewsListView.class));

        // Row 1 is the newer, paid answer, and its report button goes straight to
        // AKDialogActivity.
        tap(row(news, 1).findViewById(R.id.reportBtn));
        assertEquals(AKDialogActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Row 2, the free answer, offers modify, which opens AnswerWriteActivity with that
        // answer's post.
        tap(row(news, 2).findViewById(R.id.reportBtn));
        answerPopup(main, R.id.modifyBtn);
        Intent modify = nextStarted(main);
        assertEquals(AnswerWriteActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals(free.getId(), ((PostDTO) modify.getSerializableExtra("post")).getId());

        settle(600);
        tap(row(news, 2).findViewById(R.id.reportBtn));
        // Deleting drops the row count to 3 and sets the post's statusType on the server back to
        // 100.
        answerPopup(main, R.id.deleteBtn);
        waitFor("the deletion", () -> news.getAdapter().getItemCount() == 3);
        assertEquals(100L, (long) Store.lng(server.store.table("post").get(free.getId()), "statusType"));
    }

    @Test
    public void reportingAnotherMembersAnswerNeedsAReason() {
        MemberDTO pal = signUp("pal"), asker = signUp("asker"), me = signUp("me");
        PostDTO post = answered(asker, pal, "what?", "because");
        as(me);
        result(FriendManager.api(context()).registerFriend(pal.getId(), me.getId()));
        MainActivity main = openMain(me);
        NewsListView newsView = find(main.getWindow().getDecorView(), NewsListView.class);
        RecyclerView news = list(newsView);

        tap(row(news, 1).findViewById(R.id.reportBtn));
        // Confirming without picking a reason files nothing, so the report table stays empty.
        answerPopup(main, R.id.positiveBtn);
        assertEquals(0, server.store.table("report").count(r -> true));

        settle(600);
        tap(row(news, 1).findViewById(R.id.reportBtn));
        // With radio3 picked, a report of type 300 is stored for the post and AKDialogActivity
        // opens.
        answerPopup(main, R.id.radio3, R.id.positiveBtn);
        assertEquals(AKDialogActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(300L, (long) Store.lng(server.store.table("report").first(r -> Store.is(r, "targetId", post.getId())), "type"));
        // The reported row leaves the feed, and with nothing else in it the empty view shows.
        assertEquals(View.VISIBLE, newsView.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void likingMyOwnAnswerInTheFeedReachesMyAnswersTab() {
        MemberDTO asker = signUp("asker"), me = signUp("me");
        for (int i = 1; i <= 4; i++) {
            answered(asker, me, "question " + i, "answer " + i);
        }
        MainActivity main = openMain(me);
        tap(main.findViewById(R.id.myTab));
        MyFeedFragment myFeed = fragment(main, MyFeedFragment.class);
        ((TabLayout) myFeed.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView answers = list(find(myFeed.getView(), AnswerListView.class));
        // Four answers plus two further rows give 6. The answers tab is loaded first, so the like
        // must reach a list that is already shown.
        waitFor("my answers", () -> answers.getAdapter().getItemCount() == 6);
        tap(main.findViewById(R.id.feedTab));

        RecyclerView news = list(find(main.getWindow().getDecorView(), NewsListView.class));
        // A like tapped in the feed on one of my own answers.
        tap(row(news, 4).findViewById(R.id.likeBtn));
        waitFor("the like", () -> "1".equals(text(row(news, 4), R.id.likeState)));
        tap(main.findViewById(R.id.myTab));
        // No waitFor here: row 4 of the already loaded answers list is expected to show the like
        // at once.
        assertEquals("1", text(row(answers, 4), R.id.likeState));
    }

    /** Taps a locked row and confirms the sneak-peek dialog. */
    private static void sneakPeek(MainActivity main, RecyclerView news) {
        // settle(600) keeps each sneak peek apart from the previous tap on the same row.
        settle(600);
        tap(row(news, 1).findViewById(R.id.totalArea));
        answerPopup(main, R.id.positiveBtn);
    }
}
