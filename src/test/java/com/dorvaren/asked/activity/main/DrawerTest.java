/*
 * Robolectric tests of the main screen's side drawer. Each test signs up a member, opens
 * MainActivity through openDrawer and taps drawer buttons. The tests check the header texts, which
 * activity each button starts, and how the main activity reacts to results those screens return.
 * openDrawer and the back check both rely on drawFrames, because the drawer is only reported open
 * or closed after the window has been drawn frame by frame while the clock advances.
 */
package com.dorvaren.asked.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.SplashActivity;
import com.dorvaren.asked.activity.macaron.MacaronHistoryActivity;
import com.dorvaren.asked.activity.setting.AccountAddInfoActivity;
import com.dorvaren.asked.activity.setting.AccountSettingActivity;
import com.dorvaren.asked.activity.setting.InformationActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.activity.setting.ProfileModifyActivity;
import com.dorvaren.asked.activity.setting.QnaManagerActivity;
import com.dorvaren.asked.activity.setting.ThemeActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.fragment.main.HomeFragment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side drawer of the main screen: its header and the screens it opens, and what their results do. */
public class DrawerTest extends AppHarness {

    @Test
    public void drawerShowsMyProfileAndPointsAndOpensItsScreens() {
        // The 7 points granted here must appear as "내 마카롱 7개" in the header, so the two numbers
        // change together.
        MemberDTO me = signUp("drawer");
        grantPoints(me, 7);
        as(me);
        MainActivity main = openDrawer();
        List<String> texts = visibleTexts(main);
        assertTrue(texts.contains(me.getName()));
        // The header's second text is the member's sign-in id joined to the example.com/ prefix.
        assertTrue(texts.contains("example.com/" + me.getSigninId()));
        assertTrue(texts.contains("내 마카롱 7개"));

        // buttons and screens are parallel arrays: the button at index i must start the activity
        // at index i, so both arrays need the same order and length.
        int[] buttons = {R.id.myMacaronBtn, R.id.chargeBtn, R.id.drawerThemeBtn, R.id.drawerProfileSettingBtn,
                R.id.drawerAccountSettingBtn, R.id.drawerQnaBtn, R.id.drawerServiceBtn};
        Class<?>[] screens = {MacaronHistoryActivity.class, MacaronChargeActivity.class, ThemeActivity.class,
                ProfileModifyActivity.class, AccountSettingActivity.class, QnaManagerActivity.class, InformationActivity.class};
        // The drawer is not reopened between taps, so each button is tapped while the drawer stays
        // open after the previous screen was started.
        for (int i = 0; i < buttons.length; i++) {
            tap(main.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }

        // Back closes the open drawer and nothing else.
        main.onBackPressed();
        // Closing slides like opening, so frames must be drawn before isDrawerOpen can report
        // false.
        drawFrames(main);
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.drawer)));
        assertFalse(main.isFinishing());
    }

    @Test
    public void logoutThemeAndWithdrawalRestartTheAppOtherResultsStay() {
        signUp("restart");
        // buttons and results are paired by index: each drawer screen hands back its own result
        // code, and each of these three is expected to finish main and start SplashActivity.
        int[] buttons = {R.id.drawerAccountSettingBtn, R.id.drawerThemeBtn, R.id.drawerServiceBtn};
        int[] results = {51, 8, 30616};
        for (int i = 0; i < buttons.length; i++) {
            // A new main activity is opened on every pass because the previous one is already
            // finishing after its restart.
            MainActivity main = openDrawer();
            tap(main.findViewById(buttons[i]));
            // receiveResult delivers the code to main's onActivityResult as if the started screen
            // had returned it, with no data intent.
            shadowOf(main).receiveResult(nextStarted(main), results[i], null);
            assertTrue(main.isFinishing());
            assertEquals(SplashActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }

        // Account settings asking for another account open the account-add screen; the question
        // manager's 52 shows the community board.
        MainActivity main = openDrawer();
        tap(main.findViewById(R.id.drawerAccountSettingBtn));
        // Result code 10 with isAccountAdd set to true is expected to start AccountAddInfoActivity
        // without restarting the app, so this same main is reused for the next tap.
        shadowOf(main).receiveResult(nextStarted(main), 10, new Intent().putExtra("isAccountAdd", true));
        assertEquals(AccountAddInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(main.findViewById(R.id.drawerQnaBtn));
        shadowOf(main).receiveResult(nextStarted(main), 52, null);
        // The clock moves 500 ms so any posted page change runs before either pager is read.
        settle(500);
        // Page 1 of the outer pager holds HomeFragment, and item 1 of its inner akViewPager is
        // where the board is expected.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        ViewPager homeTabs = fragment(main, HomeFragment.class).getView().findViewById(R.id.akViewPager);
        assertEquals(1, homeTabs.getCurrentItem());
        assertFalse(main.isFinishing());
    }

    /** The drawer slides as it is drawn: draws the window frame by frame for a second. */
    private static void drawFrames(MainActivity main) {
        View window = main.getWindow().getDecorView();
        // The bitmap matches the decor view's size so each draw covers the whole window;
        // Bitmap.createBitmap throws if the window has not been laid out to a nonzero width and
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 frames of 50 ms make up the one second; each draw lets the slide advance to the time
        // the clock has reached.
        for (int frame = 0; frame < 20; frame++) {
            settle(50);
            window.draw(canvas);
        }
    }

    /** The main screen with its drawer opened from the profile button. */
    static MainActivity openDrawer() {
        MainActivity main = openMain();
        // The 500 ms settle lets the main screen finish starting before the profile button is
        // tapped.
        settle(500);
        tap(main.findViewById(R.id.settingBtn));
        drawFrames(main);
        // The method fails here if the drawer did not open, so callers can rely on it being open.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.drawer)));
        return main;
    }
}
