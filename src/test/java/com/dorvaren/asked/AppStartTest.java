/*
 * Drives the app from its launcher intent through SplashActivity to the first screen that waits
 * for input, checks that this is the intro for a new install and the main screen for a stored
 * member, and records the screen as printed texts and a PNG under target/. A separate test only
 * builds two API requests and compares their hosts. Each launch goes through startFromLauncher,
 * which asserts the expected activity before following the intent and settling, and show then
 * dumps the returned screen.
 */
package com.dorvaren.asked;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.network.manager.CommonApiManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;

/**
 * The app's start from its launcher against the stand-in server: SplashActivity asks for the
 * server (QA mode), looks up the notice and the version, then opens the first screen that waits
 * for the user. Prints that screen's texts and saves its screenshot under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppHarness {

    @Test
    public void newInstallOpensIntroWithTheMemberCount() throws IOException {
        // Two members exist before the launch, so the intro counter has a known total to match;
        // clearData comes afterwards so the launch starts with no member kept on the device.
        signUp("other");
        signUp("another");
        AKApplication.clearData();
        final AskIntroActivity intro = startFromLauncher(AskIntroActivity.class);
        // The expected text is the row count of the whole member table with grouping separators in
        // the default locale, for example 1234 members becomes "1,234"; it is taken after both
        // sign-ups.
        final String members = String.format("%,d", server.store.table("member").count(m -> true));
        // Polled until it matches, because the counter need not hold its value yet when
        // startFromLauncher returns.
        waitFor("the intro counter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(intro, R.id.countTxt).equals(members);
            }
        });
        show(intro, "start-intro.png");
    }

    @Test
    public void storedMemberLogsInToMain() throws IOException {
        signUp("stored");
        // Without clearData the signed-up member is still on the device, so the launcher must
        // route to MainActivity.
        show(startFromLauncher(MainActivity.class), "start-main.png");
    }

    @Test
    public void theNoticeLookupAndTheApiCallsEachGoToTheirOwnServer() {
        // The notice lookup gets an explicit base URL and the version lookup the default one;
        // request() only builds the Retrofit call, so nothing is sent and the hosts can be
        // compared directly.
        Request notice = CommonApiManager.api(context(), "https://service.example").getTemporaryApi("Android", "1").request();
        Request version = CommonApiManager.api(context()).getMobileVersion("Android").request();
        assertEquals("service.example", notice.url().host());
        assertEquals("test-lb.service-test.example", version.url().host());
    }

    /** Launches SplashActivity, answers the server choice as a user would, and follows it. */
    private <A extends Activity> A startFromLauncher(Class<A> expected) {
        // An ACTION_MAIN intent with CATEGORY_LAUNCHER, the same shape the home screen sends,
        // aimed at SplashActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context(), SplashActivity.class);
        // The splash screen's next started intent must name the expected class before it is
        // followed; otherwise the assert fails with both class names.
        Intent first = nextStarted(startSplash(launcher));
        assertEquals(expected.getName(), first.getComponent().getClassName());
        A screen = follow(first);
        // The followed screen is given 2500 ms of settling before callers read its views.
        settle(2500);
        return screen;
    }

    private static void show(Activity screen, String fileName) throws IOException {
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        // A view that was never laid out reports 0 width or height and createBitmap rejects a zero
        // size, so each side is at least 1: a 0x0 root gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target/ when absent and
        // its result is ignored.
        File file = new File("target", fileName);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored; try-with-resources closes the
            // stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
