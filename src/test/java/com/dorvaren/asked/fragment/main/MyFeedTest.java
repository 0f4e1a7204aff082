/*
 * Exercises the main screen's my-feed page against the stub server. Members are signed up and
 * their questions and answers are sent through the FeedHarness helpers. Then openMyFeed selects
 * the page, and each test taps its header and rows. A screen that a tap starts is caught with
 * nextStarted and run with follow. Its result is handed back to the main screen with
 * deliverResult, which is what makes the page update its counts and lists. Checks read the page's
 * views, toasts, started intents or the stub server's tables, and waitFor polls until background
 * loading has caught up.
 */
package com.dorvaren.asked.fragment.main;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.AskWriteActivity;
import com.dorvaren.asked.activity.ask.MyRefuseAskActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.scrap.ScrapActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.main.chlid.AnswerListView;
import com.dorvaren.asked.fragment.main.chlid.NewAskListView;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.stub.Store;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My feed (main page 2): my counts and actions, new questions to me and my answers. */
public class MyFeedTest extends FeedHarness {

    @Test
    public void myFeedCountsAndNewQuestionsToAnswerOrRefuse() {
        // Three members: asker sends me questions, pal becomes my one follower, and me is the
        // member whose feed is opened.
        MemberDTO asker = signUp("asker"), pal = signUp("pal"), me = signUp("me");
        // The one question already answered gives the header its 답변 1.
        answered(asker, me, "old?", "old answer");
        PostDTO first = ask(asker, me, "first?", 300, 0);
        PostDTO second = ask(asker, me, "second?", 300, 0);
        as(pal);
        // Registered while acting as pal, with me's id first; the header then shows 팔로워 1.
        result(FriendManager.api(context()).registerFriend(me.getId(), pal.getId()));
        MainActivity main = openMain(me);
        View feed = openMyFeed(main);
        RecyclerView asks = list(find(feed, NewAskListView.class));
        // Two open questions make 3 rows, so the list keeps one row besides its questions; the
        // self-question test's 2 rows for one question bear this out.
        waitFor("my new questions", () -> asks.getAdapter().getItemCount() == 3);
        // The tab's label counts only the two unanswered questions, not the answered one.
        waitFor("the tab's count", () -> visibleTexts(main).contains("새 질문 2"));
        assertEquals("팔로워 1 · 답변 1", text(feed, R.id.myCountTxt));

        // Row 0 holds the newest question, second. Its refusal is checked first through the
        // refusal counter, then through its statusType of 400 on the server.
        tap(row(asks, 0).findViewById(R.id.refuseBtn));
        waitFor("the refusal counted", () -> "1".equals(text(feed, R.id.refuseCountTxt)));
        assertEquals(400L, (long) Store.lng(server.store.table("post").get(second.getId()), "statusType"));

        // With second gone, row 0 is now first, and its answer button starts AnswerWriteActivity
        // carrying that post.
        tap(row(asks, 0).findViewById(R.id.answerBtn));
        Intent write = nextStarted(main);
        assertEquals(first.getId(), ((PostDTO) write.getSerializableExtra("post")).getId());
        AnswerWriteActivity writer = follow(write);
        type(writer, R.id.inputAnswer, "my answer");
        tap(writer.findViewById(R.id.sendBtn));
        waitFor("the answer saved", writer::isFinishing);
        // Handing the writer's result back is what lets the page count the new answer, which
        // waitFor then sees as 답변 2.
        deliverResult(main, write, writer);
        waitFor("the answer counted", () -> "팔로워 1 · 답변 2".equals(text(feed, R.id.myCountTxt)));
        // Both new questions are now refused or answered, so the empty view shows.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void askingMyselfFreeOrWithMacarons() {
        MemberDTO me = signUp("me");
        MainActivity main = openMain(me);
        View feed = openMyFeed(main);
        RecyclerView asks = list(find(feed, NewAskListView.class));
        // The write button is expected to open AskWriteActivity addressed to me myself.
        tap(feed.findViewById(R.id.writeBtn));
        Intent write = nextStarted(main);
        assertEquals(me.getId(), ((PostDTO) write.getSerializableExtra("post")).getAnswerRegistrant().getId());
        AskWriteActivity writer = follow(write);
        type(writer, R.id.inputAsk, "to me");
        tap(writer.findViewById(R.id.sendBtn));
        waitFor("the question sent", writer::isFinishing);

        // Macaron questions are turned on before the result is delivered. From here on, the write
        // button is expected to open a dialog instead of the writer.
        takeMacaronQuestions(me);
        deliverResult(main, write, writer);
        // The toast names the addressee, here me.
        assertEquals("me님에게 익명 질문을 보냈어요.", latestToast());
        // One question to myself plus the list's extra row gives 2.
        waitFor("my question to myself", () -> asks.getAdapter().getItemCount() == 2);

        // Now macaron questions: without macarons the dialog leads to the store, with them to the writer.
        settle(600);
        tap(feed.findViewById(R.id.writeBtn));
        answerPopup(main, R.id.positiveBtn);
        assertEquals(MacaronChargeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // 5 macarons are granted, then as(me) makes me the acting member again before the next
        // tap.
        grantPoints(me, 5);
        as(me);
        settle(600);
        tap(feed.findViewById(R.id.writeBtn));
        answerPopup(main, R.id.positiveBtn);
        // The confirmed dialog now starts the writer with useMacaron 2, the price that
        // takeMacaronQuestions set.
        assertEquals(2L, nextStarted(main).getLongExtra("useMacaron", 0));
    }

    @Test
    public void reportingANewQuestionNeedsAReasonAndCanBlockItsAsker() {
        MemberDTO asker = signUp("asker"), payer = signUp("payer"), me = signUp("me");
        takeMacaronQuestions(me);
        grantPoints(payer, 10);
        ask(asker, me, "free?", 300, 0);
        // A paid question of type 400 costing 2. Being newer, it lands in row 0, and the free one
        // lands in row 1.
        PostDTO paid = ask(payer, me, "paid?", 400, 2);
        MainActivity main = openMain(me);
        View feed = openMyFeed(main);
        RecyclerView asks = list(find(feed, NewAskListView.class));
        waitFor("my new questions", () -> asks.getAdapter().getItemCount() == 3);

        // Reporting the free question and confirming the first dialog straight away starts no
        // screen, since no reason was picked.
        tap(row(asks, 1).findViewById(R.id.reportBtn));
        answerPopup(main, R.id.positiveBtn);
        assertNull(shadowOf(main).getNextStartedActivity());

        // The paid question's report goes through three dialogs, the last two each with a radio
        // choice; only then does AKDialogActivity open.
        tap(row(asks, 0).findViewById(R.id.reportBtn));
        answerPopup(main, R.id.positiveBtn);
        answerPopup(main, R.id.radio4, R.id.positiveBtn);
        answerPopup(main, R.id.radio2, R.id.positiveBtn);
        assertEquals(AKDialogActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Afterwards the paid post carries statusType 600, exactly one block row names its payer,
        // and the list drops to one question plus its extra row.
        assertEquals(600L, (long) Store.lng(server.store.table("post").get(paid.getId()), "statusType"));
        assertEquals(1, server.store.table("block").count(b -> Store.is(b, "blockId", payer.getId())));
        waitFor("the row gone", () -> asks.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aPaidQuestionCountsDownTenSecondsATick() {
        MemberDTO asker = signUp("asker"), me = signUp("me");
        takeMacaronQuestions(me);
        grantPoints(asker, 10);
        PostDTO paid = ask(asker, me, "paid?", 200, 2);
        // askDate lies 23 h 29 min 55 s back, which is 30 min 5 s short of a full day. The row's
        // countdown is therefore expected to show 29분 once it passes below half an hour.
        long askDate = System.currentTimeMillis() - 24 * 3600_000L + 30 * 60_000L + 5_000L;
        server.store.table("post").get(paid.getId()).addProperty("askDate", askDate);
        MainActivity main = openMain(me);
        RecyclerView asks = list(find(openMyFeed(main), NewAskListView.class));
        waitFor("the countdown", () -> text(row(asks, 0), R.id.macaronTxt).startsWith("29분"));
    }

    @Test
    public void myAnswersTabEditsOrDeletesAFreeAnswerButNotAPaidOne() {
        MemberDTO asker = signUp("asker"), me = signUp("me");
        takeMacaronQuestions(me);
        grantPoints(asker, 10);
        PostDTO free = answered(asker, me, "free?", "free answer");
        answer(me, ask(asker, me, "paid?", 400, 2), "paid answer");
        MainActivity main = openMain(me);
        View feed = openMyFeed(main);
        ((TabLayout) feed.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView answers = list(find(feed, AnswerListView.class));
        // Tab 1 of my feed is the answers list. Two answers plus the extra row give 3, and the
        // paid answer, being newer, is row 0.
        waitFor("my answers", () -> answers.getAdapter().getItemCount() == 3);

        // On a paid answer the report button goes straight to AKDialogActivity, with no edit or
        // delete choice.
        tap(row(answers, 0).findViewById(R.id.reportBtn));
        assertEquals(AKDialogActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(row(answers, 1).findViewById(R.id.reportBtn));
        // On the free answer it offers modify, which opens AnswerWriteActivity with that post.
        answerPopup(main, R.id.modifyBtn);
        Intent modify = nextStarted(main);
        assertEquals(AnswerWriteActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals(free.getId(), ((PostDTO) modify.getSerializableExtra("post")).getId());

        settle(600);
        tap(row(answers, 1).findViewById(R.id.reportBtn));
        // Deleting the free answer removes its row and puts its question back among the new
        // questions, where one question plus the extra row makes 2.
        answerPopup(main, R.id.deleteBtn);
        waitFor("the deletion", () -> answers.getAdapter().getItemCount() == 2);
        RecyclerView asks = list(find(feed, NewAskListView.class));
        waitFor("the question back among my new ones", () -> asks.getAdapter().getItemCount() == 2);
    }

    @Test
    public void headerPhotoShareRefusedListAndScrapBoxHandBack() {
        MemberDTO asker = signUp("asker"), me = signUp("me");
        // A profile image path set straight in the stub store; the photo viewer's photoUrl is
        // expected to end with it.
        server.store.table("member").get(me.getId()).addProperty("profileImagePath", "/profile/me.jpg");
        ask(asker, me, "refuse me?", 300, 0);
        MainActivity main = openMain(me);
        View feed = openMyFeed(main);
        tap(feed.findViewById(R.id.myProfileImg));
        assertTrue(nextStarted(main).getStringExtra("photoUrl").endsWith("/profile/me.jpg"));
        TextView name = feed.findViewById(R.id.myName);
        // The name is driven by raw touch events rather than a click. A DOWN and an UP are
        // expected to start a share chooser whose text holds my signin id.
        touch(name, MotionEvent.ACTION_DOWN);
        touch(name, MotionEvent.ACTION_UP);
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(me.getSigninId()));

        tap(feed.findViewById(R.id.myRefuseBtn));
        // With nothing refused yet, the refused-list button only shows a toast.
        assertEquals("거절한 질문이 없어요.", latestToast());
        RecyclerView asks = list(find(feed, NewAskListView.class));
        tap(row(asks, 0).findViewById(R.id.refuseBtn));
        waitFor("the refusal counted", () -> "1".equals(text(feed, R.id.refuseCountTxt)));
        settle(600);
        // After one refusal the same button opens MyRefuseAskActivity.
        tap(feed.findViewById(R.id.myRefuseBtn));
        assertEquals(MyRefuseAskActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The scrap box hands back what a profile screen synced there: posts only, no follow change.
        PostDTO later = answered(asker, me, "later?", "later answer");
        as(me);
        tap(feed.findViewById(R.id.scrapMoveBtn));
        Intent box = nextStarted(main);
        ScrapActivity scrap = follow(box);
        MainSyncModel sync = new MainSyncModel();
        sync.setPosts(Collections.singletonList(later));
        scrap.setNewsModify(true);
        scrap.onClick(sync, 54);
        scrap.finish();
        deliverResult(main, box, scrap);
        RecyclerView answers = list(find(feed, AnswerListView.class));
        // The synced post reaches the answers list only through the returned result: the later
        // answer plus the extra row give 2.
        waitFor("my answers caught up", () -> answers.getAdapter().getItemCount() == 2);
    }

    private static void touch(View view, int action) {
        // downTime and eventTime are 0, and the point sits one pixel inside the right edge,
        // halfway down.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() - 1, view.getHeight() / 2f, 0));
    }

    /** Selects my feed's page of the main screen and returns the fragment's view. */
    private static View openMyFeed(MainActivity main) {
        // Tapping myTab selects the page, and the fragment is then looked up on the activity for
        // its view.
        tap(main.findViewById(R.id.myTab));
        return fragment(main, MyFeedFragment.class).getView();
    }
}
