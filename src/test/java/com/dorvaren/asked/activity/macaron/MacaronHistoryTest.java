/*
 * Prepares macaron earnings and spendings through server calls, then opens MacaronHistoryActivity
 * from the main screen's macaron button and checks its two pager tabs, earned at index 0 and used
 * at index 1, each showing a fragment's RecyclerView. Rows are read once bound and tapped through
 * their clickArea, and must start AskDetailActivity carrying the row's post. One test shows the
 * empty texts of a new member, and the last one tears the screen down while a tapped row's read is
 * still pending and expects nothing to start.
 */
package com.dorvaren.asked.activity.macaron;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.manager.PostManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Macaron history from the drawer: the earned and used lists, and the posts their rows open. */
public class MacaronHistoryTest extends AppHarness {

    @Test
    public void earnedAndUsedRowsOpenTheirPost() {
        MemberDTO answerer = signUp("answerer");
        // The 5 here matches the 5 points the asker puts on the question below and the -5 row
        // expected in the used list.
        takeMacaronQuestions(5);
        MemberDTO asker = signUp("asker");
        grantPoints(asker, 10);
        PostDTO post = ask(answerer, "마카롱 걸린 질문", 5);
        as(answerer);
        answer(post, "답변이에요");
        // A third member with 2 points reads the answered post; that read is what the +1 row in
        // the asker's earned list must come from.
        grantPoints(signUp("peeker"), 2);
        result(PostManager.api(context()).readPost(post.getId(), me().getId()));
        // Switching back to the asker makes the history shown the asker's own.
        as(asker);

        MacaronHistoryActivity history = fromDrawer();
        final RecyclerView earned = list(history, 0);
        // Texts are read and the row tapped only once row 1 of the earned list is bound.
        waitFor("the earned list", () -> boundRow(earned, 1) != null);
        List<String> texts = visibleTexts(history);
        assertTrue(texts.contains("내 질문의 답변 엿보기") && texts.contains("+1"));
        tap(boundRow(earned, 1).findViewById(R.id.clickArea));
        assertOpens(history, post);

        ((ViewPager) history.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView used = list(history, 1);
        waitFor("the used list", () -> boundRow(used, 1) != null);
        texts = visibleTexts(history);
        assertTrue(texts.contains("마카롱 질문") && texts.contains("-5"));
        tap(boundRow(used, 1).findViewById(R.id.clickArea));
        assertOpens(history, post);
    }

    @Test
    public void aNewMemberSeesBothListsEmpty() {
        signUp("newcomer");
        MacaronHistoryActivity history = fromDrawer();
        waitFor("the earned list's empty text", () -> visibleTexts(history).contains("적립 내역이 없어요."));
        ((ViewPager) history.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor("the used list's empty text", () -> visibleTexts(history).contains("사용 내역이 없어요."));
    }

    @Test
    public void leavingBeforeATappedRowsPostIsReadOpensNothing() throws InterruptedException {
        MemberDTO answerer = signUp("answerer");
        takeMacaronQuestions(5);
        MemberDTO asker = signUp("leaver");
        grantPoints(asker, 10);
        ask(answerer, "읽기 전에 떠난 질문", 5);
        MainActivity main = openMain();
        settle(500);
        tap(main.findViewById(R.id.myMacaronBtn));
        // Built through an ActivityController instead of follow so the test can pause, stop and
        // destroy the screen itself.
        ActivityController<MacaronHistoryActivity> screen = Robolectric.buildActivity(MacaronHistoryActivity.class, nextStarted(main)).setup();
        MacaronHistoryActivity history = screen.get();
        ((ViewPager) history.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView used = list(history, 1);
        waitFor("the used list", () -> boundRow(used, 1) != null);

        // The click starts the post's read; the detail screen would start from that read's answer.
        boundRow(used, 1).findViewById(R.id.clickArea).performClick();
        // The read's answer waits on the main looper while the screen goes away.
        while (CALLS.runningCallsCount() > 0) {
            Thread.sleep(5);
        }
        // Teardown happens only once no call is running, so the read's answer is left queued for a
        // screen that is gone; settle then lets it run.
        screen.pause().stop().destroy();
        settle(500);
        // No next started activity shows the late answer opened no detail screen.
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    /** Opens the drawer's macaron history from the main screen. */
    private static MacaronHistoryActivity fromDrawer() {
        MainActivity main = openMain();
        settle(500);
        tap(main.findViewById(R.id.myMacaronBtn));
        MacaronHistoryActivity history = follow(nextStarted(main));
        settle(500);
        return history;
    }

    private static void assertOpens(MacaronHistoryActivity history, PostDTO post) {
        // The detail intent must carry the tapped row's post as the serializable extra post with
        // the same id.
        Intent detail = nextStarted(history);
        assertEquals(AskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post.getId(), ((PostDTO) detail.getSerializableExtra("post")).getId());
    }

    private static RecyclerView list(MacaronHistoryActivity history, int tab) {
        // The tab index is the fragment's position in the fragment manager's list, so 0 is earned
        // and 1 used only while the fragments are added in pager order.
        return history.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.recycler);
    }
}
