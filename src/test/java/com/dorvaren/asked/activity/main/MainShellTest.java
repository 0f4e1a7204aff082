/*
 * Robolectric tests of MainActivity's shell around its pager with pages 0 to 2. Tab taps move the
 * pager and drive the background color, tab scale and title scale, and tapping the tab already
 * shown scrolls that page's list to the top. The first launch shows the guide popup, and the alarm
 * dot tracks unread notifications. Back is tested for its two-step exit, with System.exit caught
 * by the temporary SecurityManager in exitStatusOf. A NotificationHandler is driven directly to
 * check that a news-feed notification switches the outer and inner pagers.
 */
package com.dorvaren.asked.activity.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.popup.GuidePopupActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.notification.NotificationDTO;
import com.dorvaren.asked.fragment.main.FriendFragment;
import com.dorvaren.asked.fragment.main.HomeFragment;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.notification.handler.NotificationHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main shell: its pager with the tab, background and title animations, the guide, the alarm dot and the exit. */
public class MainShellTest extends AppHarness {

    @Test
    public void mainShellShowsFeedGuideTabsAndAlarm() {
        MemberDTO me = signUp("shell");
        // Twelve friends make the following list long enough to scroll away from its top, which
        // the repeat-tap check below needs.
        long[] friends = new long[12];
        for (int i = 0; i < friends.length; i++) {
            friends[i] = signUp("friend").getId();
        }
        // A question is asked of me before the main screen opens, so an unread item exists for the
        // alarm dot.
        ask(me, "첫 질문이에요", 0);
        as(me);
        // Each registerFriend makes me follow one friend, so the list ends up with friends.length
        // + 2 items.
        for (long friend : friends) {
            result(FriendManager.api(context()).registerFriend(friend, me.getId()));
        }

        final MainActivity main = launch(MainActivity.class);
        // On this first launch main is expected to start GuidePopupActivity; tapping its totalArea
        // closes it and records the guide as seen.
        GuidePopupActivity guide = follow(nextStarted(main));
        tap(guide.findViewById(R.id.totalArea));
        assertTrue(guide.isFinishing());
        assertTrue(AKApplication.isGuideView(context()));
        waitFor("the alarm dot", () -> main.findViewById(R.id.alarmNew).isShown());

        // The feed page fills the space under the tabs.
        ViewPager pager = main.findViewById(R.id.pager);
        View home = fragment(main, HomeFragment.class).getView();
        // Page 1 holds HomeFragment and is the page shown at launch.
        assertEquals(1, pager.getCurrentItem());
        // backColor sits behind the tabs; a pager taller than it, with home exactly as tall as the
        // pager, shows the page fills the space below the tabs.
        assertTrue(pager.getHeight() > main.findViewById(R.id.backColor).getHeight());
        assertTrue(home.isShown() && home.getHeight() == pager.getHeight());

        tap(main.findViewById(R.id.friendTab));
        assertEquals(0, pager.getCurrentItem());
        // After moving to page 0, the background takes this color, the first tab is at full size,
        // the second shrinks to 0.7, and the title scales to 0.
        assertEquals(0xffa154d0, ((ColorDrawable) main.findViewById(R.id.backColor).getBackground()).getColor());
        assertEquals(1f, main.findViewById(R.id.tab1).getScaleX(), 0.01f);
        assertEquals(0.7f, main.findViewById(R.id.tab2).getScaleX(), 0.01f);
        assertEquals(0f, main.findViewById(R.id.mainTitle).getScaleX(), 0.01f);

        // Tapping the tab shown scrolls its list back to the top.
        final RecyclerView following = list(main, FriendFragment.class);
        waitFor("the people I follow", () -> following.getAdapter().getItemCount() == friends.length + 2);
        // Scrolling to position 12 moves the list well past its first row before the same tab is
        // tapped again.
        following.scrollToPosition(friends.length);
        settle(200);
        LinearLayoutManager rows = (LinearLayoutManager) following.getLayoutManager();
        assertTrue(rows.findFirstVisibleItemPosition() > 0);
        // The clock moves between the two friendTab taps and then for 2 s, so the scroll back to
        // row 0 has time to complete.
        settle(600);
        tap(main.findViewById(R.id.friendTab));
        settle(2000);
        assertEquals(0, rows.findFirstVisibleItemPosition());

        tap(main.findViewById(R.id.myTab));
        // On page 2 the title returns to full size, while the search area fades to alpha 0 and is
        // disabled so it cannot be tapped there.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1f, main.findViewById(R.id.mainTitle).getScaleX(), 0.01f);
        assertEquals(0f, main.findViewById(R.id.searchArea).getAlpha(), 0.01f);
        assertFalse(main.findViewById(R.id.searchArea).isEnabled());
    }

    @Test
    public void backOnceWarnsAndTwiceEndsTheApp() throws Exception {
        signUp("leaver");
        MainActivity main = openMain();
        // The first back only shows the exit toast, and main keeps running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.application_exit_toast), latestToast());
        assertFalse(main.isFinishing());
        // The second back must end the process: exitStatusOf catches the System.exit call and
        // expects status 0, and ShadowProcess records the kill of this process id.
        assertEquals(Integer.valueOf(0), exitStatusOf(main::onBackPressed));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void newsFeedNotificationOpensTheNewsFeedTab() {
        signUp("reader");
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.pager);
        ViewPager homeTabs = fragment(main, HomeFragment.class).getView().findViewById(R.id.akViewPager);
        // Home's inner pager is moved off item 0 first, so the notification's switch back to item
        // 0 can be seen.
        homeTabs.setCurrentItem(1);
        // Leaving page 1 for the friend tab lets the test see the notification move the outer
        // pager back to 1.
        tap(main.findViewById(R.id.friendTab));
        assertEquals(0, pager.getCurrentItem());

        NotificationDTO newsFeed = new NotificationDTO();
        // The test treats contents type 1300 as a news-feed notification, which must move the
        // outer pager to page 1 and the inner pager to item 0.
        newsFeed.setContentsType(1300);
        new NotificationHandler(main, ((AKApplication) main.getApplication()).getDefaultTracker(), main, -1, null)
                .moveNotificationDetail(newsFeed);
        settle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, homeTabs.getCurrentItem());
    }

    @Test
    public void alarmDotFollowsUnreadNotificationsUntilTheHistoryIsSeen() {
        MemberDTO me = signUp("alarmed");
        final MainActivity quiet = openMain();
        // A full second with no unread notification must leave the dot hidden.
        settle(1000);
        assertFalse(quiet.findViewById(R.id.alarmNew).isShown());

        signUp("asker");
        ask(me, "궁금해요", 0);
        as(me);
        // The checkNew broadcast, with the app's package as its category, is what prompts main to
        // recheck unread notifications without a relaunch.
        context().sendBroadcast(new Intent("com.dorvaren.asked.notification.checkNew").addCategory(context().getPackageName()));
        waitFor("the alarm dot", () -> quiet.findViewById(R.id.alarmNew).isShown());

        // Coming back from the history hides the dot and keeps it hidden for the same unread rows.
        tap(quiet.findViewById(R.id.alarmBtn));
        Intent history = nextStarted(quiet);
        // Returning from the history with code 0 and no data is enough for main to hide the dot.
        org.robolectric.Shadows.shadowOf(quiet).receiveResult(history, 0, null);
        assertFalse(quiet.findViewById(R.id.alarmNew).isShown());
        // A second broadcast with the same unread rows must not bring the dot back, even after 1.5
        // s.
        context().sendBroadcast(new Intent("com.dorvaren.asked.notification.checkNew").addCategory(context().getPackageName()));
        settle(1500);
        assertFalse(quiet.findViewById(R.id.alarmNew).isShown());

        // A member just signed up sees the dot at once.
        MainActivity signedUp = launch(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("isSignup", true));
        assertTrue(signedUp.findViewById(R.id.alarmNew).isShown());
    }

    /** Runs the action with System.exit refused, and returns the status an exit was asked with within 3 s. */
    private static Integer exitStatusOf(Runnable action) throws InterruptedException {
        // A one-element array lets the anonymous SecurityManager pass the status back to this
        // method.
        final Integer[] status = new Integer[1];
        // The previous manager is restored in finally, so later tests run under it even if the
        // action throws.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // All other permissions are allowed, so installing this manager blocks nothing but
            // exit.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit, so the JVM running the tests keeps going, and the
                // exception goes back to the code that called exit.
                throw new SecurityException("exit refused in tests");
            }
        });
        try {
            action.run();
            // Exit may come from another thread after the action returns, so this polls up to 30
            // times every 100 ms (3 s) and leaves null if no exit was requested.
            for (int i = 0; i < 30 && status[0] == null; i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
