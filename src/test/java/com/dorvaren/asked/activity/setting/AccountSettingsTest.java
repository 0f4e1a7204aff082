/*
 * Drives the account settings hub, which is opened from the main drawer or launched directly, and
 * each screen it leads to. Each setting test flips a screen's toggle, then checks both the hub's
 * label and the member's row in the server store. The tests also check the result flags the hub
 * returns to main, that a search screen opened before the hub loaded calls the server exactly
 * once, and the clamp on the paid-question minimum. They also cover where the notification button
 * leads on each SDK level and when the add-account row disappears. toggleAndReturn holds the open,
 * tap, wait and go-back sequence that the setting steps share.
 */
package com.dorvaren.asked.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.common.util.AKPreferences;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.stub.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account settings hub and its screens, from the main drawer against the stand-in server. */
public class AccountSettingsTest extends AppHarness {

    @Test
    public void eachSettingScreenChangesTheServerAndTheHubLabel() {
        MemberDTO me = signUp("settings");
        MainActivity main = launch(MainActivity.class);
        tap(main.findViewById(R.id.drawerAccountSettingBtn));
        Intent hubIntent = nextStarted(main);
        AccountSettingActivity hub = follow(hubIntent);
        // The hub fills its labels from a server answer, so the test waits for them instead of
        // reading them at once; both start at the allowed label.
        waitForText(hub, R.id.infoSearch, "허용");
        waitForText(hub, R.id.infoRecommend, "허용");
        // The row is fetched once and read again after each toggle, so these checks rely on the
        // store returning the same object that the server then updates.
        JsonObject row = server.store.table("member").get(me.getId());

        toggleAndReturn(hub, R.id.btnSearch, R.id.searchToggle, row, "searchOff");
        assertText(hub, R.id.infoSearch, "허용 안 함");
        assertTrue(Store.bool(row, "searchOff"));

        toggleAndReturn(hub, R.id.btnRecommend, R.id.recommendToggle, row, "recommendOff");
        assertText(hub, R.id.infoRecommend, "허용 안 함");
        assertTrue(Store.bool(row, "recommendOff"));

        // The anonymity label reads the opposite way to its field: once the stored flag becomes
        // true, the label turns to "안 함".
        assertText(hub, R.id.infoAnonymity, "함");
        toggleAndReturn(hub, R.id.btnAnonymity, R.id.anonymityToggle, row, "anonymity");
        assertText(hub, R.id.infoAnonymity, "안 함");
        assertTrue(Store.bool(row, "anonymity"));

        // A false paidType shows the points label, and a true one shows the macaron label.
        assertText(hub, R.id.infoAsk, "포인트로 받기");
        toggleAndReturn(hub, R.id.btnAsk, R.id.askToggle, row, "paidType");
        assertText(hub, R.id.infoAsk, "마카롱으로 받기");
        assertTrue(Store.bool(row, "paidType"));

        hub.onBackPressed();
        Intent back = shadowOf(hub).getResultIntent();
        // Only the changed settings are flagged, and isAccountAdd is read with a default of true,
        // so the assertion fails unless the hub actually wrote false.
        assertTrue(back.getBooleanExtra("isRecommend", false));
        assertTrue(back.getBooleanExtra("isAskSetting", false));
        assertFalse(back.getBooleanExtra("isAccountAdd", true));
        // Hands the hub's result to main, so main's result handling runs as it would on device.
        deliverResult(main, hubIntent, hub);
    }

    @Test
    public void oneTapOnSearchOpenedBeforeTheHubLoadedChangesTheServerOnce() {
        MemberDTO me = signUp("unloaded");
        // This lookup runs before the handler below replaces the server's answer, so it is not
        // counted in calls.
        result(MemberManager.api(context()).findMemberSetting(me.getId()));
        AtomicInteger calls = new AtomicInteger();
        // Each lookup flips searchOff on the member row and answers with the new value, so a
        // second lookup would undo the first one's flip and show up in calls.
        server.on("/asking/rest/member/findMemberSetting", r -> {
            calls.incrementAndGet();
            r.me().addProperty("searchOff", !Store.bool(r.me(), "searchOff"));
            return Store.bool(r.me(), "searchOff");
        });
        // A null findState is what the screen gets when it is opened before the hub has loaded the
        // settings.
        Intent beforeLoad = new Intent(context(), SearchSetActivity.class).putExtra("findState", (Long) null);
        SearchSetActivity screen = launch(SearchSetActivity.class, beforeLoad);
        ToggleButton toggle = screen.findViewById(R.id.searchToggle);
        assertTrue(toggle.isChecked());

        tap(toggle);
        // Exactly one lookup happens, counting both the launch and the tap.
        assertEquals(1, calls.get());
        assertFalse(Store.bool(server.store.table("member").get(me.getId()), "searchOff"));
        assertTrue(toggle.isChecked());
    }

    @Test
    public void paidQuestionMinimumStaysBetweenTwoAndAThousand() {
        MemberDTO me = signUp("minimum");
        JsonObject row = server.store.table("member").get(me.getId());
        MyAskSetActivity screen = launch(MyAskSetActivity.class);
        EditText input = (EditText) screen.findViewById(R.id.inputMacaron);
        View save = screen.findViewById(R.id.saveBtn);

        input.setText("1500");
        // The field clamps any value above 1000 as it is typed, before any save, and shows the
        // limit toast.
        assertEquals("1000", input.getText().toString());
        assertEquals("최소 마카롱은 1000개까지 정할 수 있어요.", latestToast());

        input.setText("1");
        tap(save);
        settle(500);
        // A value of 1 is refused on save and the row keeps a minPoint of 2, the value a newly
        // signed-up member holds here.
        assertEquals("최소 마카롱은 2개 이상이어야 해요.", latestToast());
        assertEquals(2L, (long) Store.lng(row, "minPoint"));

        input.setText("5");
        tap(save);
        waitFor("the saved minimum", () -> "저장했어요.".equals(latestToast()));
        assertEquals(5L, (long) Store.lng(row, "minPoint"));
        // A successful save reaches both the server row and the locally held member, and disables
        // the save button.
        assertEquals(5L, (long) me().getMinPoint());
        assertFalse(save.isEnabled());
    }

    /**
     * From Android O the hub opens the system's notification settings; below it, the app's own
     * screen, whose switches the hub's label counts.
     */
    @Test
    public void notificationsOpenTheSystemSettingsOrTheAppScreenBelowO() {
        signUp("push");
        AccountSettingActivity hub = launch(AccountSettingActivity.class);
        tap(hub.findViewById(R.id.btnPush));
        // On the default SDK level the tap opens the system's per-app notification settings
        // through the action.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(hub).getAction());
        // Lets time pass before the same button is tapped again, as the other tests do before
        // repeat taps.
        settle(700);

        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to N_MR1 takes the below-O branch, and the finally block restores the
        // real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            tap(hub.findViewById(R.id.btnPush));
            // The request code is taken from the started-for-result record, because the direct
            // onActivityResult call below needs it.
            ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
            NotificationSetActivity screen = follow(started.intent);
            tap(screen.findViewById(R.id.noticeToggle));
            screen.finish();
            // Robolectric's own result delivery follows SDK_INT, so the hub is called directly.
            hub.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
            // With the notice switch off and the others on, the hub's count gives "일부 켬", and the
            // switch's preference is stored as false.
            assertText(hub, R.id.infoPush, "일부 켬");
            assertFalse(AKPreferences.getNotificationPreferences(hub).getBoolean("notificationSettingNotice", true));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void addAccountRowHandsOverToMainUntilFiveAccountsAreSaved() {
        ArrayList<MemberDTO> saved = new ArrayList<>();
        // Four saved accounts leave the add-account row shown, and tapping it makes the hub return
        // isAccountAdd.
        for (int i = 0; i < 4; i++) {
            saved.add(signUp("saved"));
        }
        Util.setAccountMembers(saved, context());
        MainActivity main = launch(MainActivity.class);
        tap(main.findViewById(R.id.drawerAccountSettingBtn));
        Intent hubIntent = started(main, AccountSettingActivity.class);
        AccountSettingActivity hub = follow(hubIntent);
        tap(hub.findViewById(R.id.btnAccount));
        assertTrue(shadowOf(hub).getResultIntent().getBooleanExtra("isAccountAdd", false));
        deliverResult(main, hubIntent, hub);
        // Main reacts to that result by starting AccountAddInfoActivity.
        assertEquals(AccountAddInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Adding the current member brings the list to five, and at five a freshly launched hub
        // hides the add area.
        saved.add(me());
        Util.setAccountMembers(saved, context());
        hub = launch(AccountSettingActivity.class);
        assertEquals(View.GONE, hub.findViewById(R.id.accountAddArea).getVisibility());
    }

    /**
     * Opens a setting screen from the hub, taps its toggle, waits until the server holds the
     * change and its answer has reached the screen, and goes back.
     */
    private static void toggleAndReturn(Activity hub, int button, int toggle, JsonObject row, String field) {
        tap(hub.findViewById(button));
        Intent started = nextStarted(hub);
        Activity screen = follow(started);
        tap(screen.findViewById(toggle));
        // The wait ends only once the server row holds true for the field.
        waitFor(field + " on the server", () -> Store.bool(row, field));
        settle(1000);
        // Going back lets the screen set its result, and delivering it to the hub refreshes the
        // hub's label.
        screen.onBackPressed();
        deliverResult(hub, started, screen);
    }

    private static void waitForText(Activity activity, int id, String text) {
        // The text is compared with equals on the given text, so a missing or still-empty view
        // just keeps the wait going.
        waitFor(text, () -> text.equals(text(activity, id)));
    }

    private static void assertText(Activity activity, int id, String text) {
        assertEquals(text, text(activity, id));
    }
}
