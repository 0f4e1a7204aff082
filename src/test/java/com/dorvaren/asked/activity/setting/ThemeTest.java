/*
 * Checks the theme screen reached from the main drawer. Picking a preset moves the single check
 * mark. Going back after a change shows a notice, and confirming it returns result 8, after which
 * main starts SplashActivity and finishes. The restarted main draws the preset's colour, picking
 * the theme already in use leaves without a notice, and the custom colour picker stores its three
 * channels in the app's settings.
 */
package com.dorvaren.asked.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.SplashActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme colour, from the main drawer: a preset, the custom colour, and the restart. */
public class ThemeTest extends AppHarness {

    @Test
    public void aPresetRestartsTheAppInItsColour() {
        signUp("theme");
        MainActivity main = launch(MainActivity.class);
        tap(main.findViewById(R.id.drawerThemeBtn));
        Intent themeIntent = nextStarted(main);
        ThemeActivity theme = follow(themeIntent);
        // On entry, themeCheck1 is the one shown for a new member.
        assertEquals(View.VISIBLE, theme.findViewById(R.id.themeCheck1).getVisibility());

        tap(theme.findViewById(R.id.redBtn));
        // Only one check mark shows at a time: tapping red moves it from the first mark to the
        // third.
        assertEquals(View.VISIBLE, theme.findViewById(R.id.themeCheck3).getVisibility());
        assertEquals(View.INVISIBLE, theme.findViewById(R.id.themeCheck1).getVisibility());
        confirmRestart(theme);
        // Main reacts only when the theme screen's result is delivered to it; it then starts
        // SplashActivity and finishes itself.
        deliverResult(main, themeIntent, theme);
        Intent restart = nextStarted(main);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());

        MainActivity restarted = launch(MainActivity.class);
        // A fresh main reads the saved theme, so its drawer background must equal the value this
        // test expects for the red preset.
        assertEquals(0xfff93759, ((ColorDrawable) restarted.findViewById(R.id.drawerBg).getBackground()).getColor());
    }

    @Test
    public void theSameThemeLeavesQuietlyAndTheCustomColourIsKept() {
        signUp("custom");
        ThemeActivity theme = launch(ThemeActivity.class);
        // Tapping the theme already in use is no change, so back finishes at once and no notice is
        // started.
        tap(theme.findViewById(R.id.defaultBtn));
        theme.onBackPressed();
        assertTrue(theme.isFinishing());
        assertNull(shadowOf(theme).getNextStartedActivity());

        theme = launch(ThemeActivity.class);
        tap(theme.findViewById(R.id.userBtn));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> channels = new ArrayList<>();
        // The picker's SeekBars are found by walking its view tree, and are taken in tree order as
        // the first, second and third channel.
        collect(picker.getWindow().getDecorView(), channels);
        // Progress 0x12, 0x34 and 0x56 becomes the hex string "123456", which both the user colour
        // and the feed colour must then hold.
        channels.get(0).setProgress(0x12);
        channels.get(1).setProgress(0x34);
        channels.get(2).setProgress(0x56);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals("123456", AKApplication.getUserSelectColor(theme));
        assertEquals("123456", AKApplication.getFeedColor(theme));
        // Theme type 800 and the eighth check mark are what the custom choice sets.
        assertEquals(800, AKApplication.getThemeType(theme));
        assertEquals(View.VISIBLE, theme.findViewById(R.id.themeCheck8).getVisibility());
        // The custom colour is a change too, so leaving must go through the restart notice.
        confirmRestart(theme);
    }

    /** Goes back from a changed theme: the notice shows, and closing it ends with result 8. */
    private static void confirmRestart(ThemeActivity theme) {
        // Back from a changed theme starts the notice instead of finishing.
        theme.onBackPressed();
        Intent notice = nextStarted(theme);
        assertEquals("테마를 변경했어요.", notice.getStringExtra("txtContent"));
        AKDialogActivity dialog = follow(notice);
        tap(dialog.findViewById(R.id.positiveBtn));
        deliverResult(theme, notice, dialog);
        // Only after the notice's positive answer is delivered does the theme screen set result 8
        // and finish.
        assertEquals(8, shadowOf(theme).getResultCode());
        assertTrue(theme.isFinishing());
    }

    /**
     * Depth-first walk that adds each SeekBar in child order; for a view that is not a ViewGroup,
     * the loop condition fails at once.
     */
    private static void collect(View view, List<SeekBar> bars) {
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), bars);
        }
    }
}
