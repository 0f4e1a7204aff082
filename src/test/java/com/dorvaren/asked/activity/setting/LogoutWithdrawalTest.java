/*
 * Follows both ways of leaving from the drawer: logging out from the account settings, and
 * withdrawing from the customer centre with a written reason. Each ends with main starting
 * SplashActivity. Finished screens pass their results back up one level at a time through
 * deliverResult, innermost first, so each parent reacts to its child the way it would on a device.
 * The server store then confirms what changed: the device token is cleared after logout, and after
 * withdrawal the reason is stored and the old login is refused.
 */
package com.dorvaren.asked.activity.setting;

import android.app.Activity;
import android.content.Intent;

import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.SplashActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.popup.WithdrawalContentPopupActivity;
import com.dorvaren.asked.activity.popup.WithdrawalSelectPopupActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.stub.Store;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Leaving from the drawer: logout in the account settings, withdrawal in the customer centre. */
public class LogoutWithdrawalTest extends AppHarness {

    @Test
    public void logoutFromAccountSettingsRestartsAtSplash() {
        MemberDTO member = signUp("bye");
        MainActivity main = openMain();
        // A token is present while the member is logged in, so the null at the end shows that
        // logout cleared it on the server.
        assertNotNull(Store.str(server.store.table("member").get(member.getId()), "deviceToken"));
        tap(main.findViewById(R.id.drawerAccountSettingBtn));
        Intent opened = nextStarted(main);
        AccountSettingActivity setting = follow(opened);
        tap(setting.findViewById(R.id.btnLogOut));
        // Logging out needs the confirmation popup's positive answer.
        answerPopup(setting, R.id.positiveBtn);
        // The logout finishes the screen only after its server work, so the test waits for that
        // before delivering the result.
        waitUntilFinished(setting);

        deliverResult(main, opened, setting);
        assertEquals(SplashActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // No member is held locally any more.
        assertNull(me());
        assertNull(Store.str(server.store.table("member").get(member.getId()), "deviceToken"));
    }

    @Test
    public void withdrawalWithAWrittenReasonRestartsAtSplash() {
        MemberDTO member = signUp("quit");
        MainActivity main = openMain();
        tap(main.findViewById(R.id.drawerServiceBtn));
        Intent opened = nextStarted(main);
        InformationActivity information = follow(opened);
        tap(information.findViewById(R.id.withdrawalBtn));
        Intent started = nextStarted(information);
        WithdrawalActivity withdrawal = follow(started);

        type(withdrawal, R.id.inputCurrentPw, "wrong-pw");
        tap(withdrawal.findViewById(R.id.withdrawalBtn));
        // A wrong current password only shows the toast and leaves the screen open.
        waitFor("the password warning", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "비밀번호가 일치하지 않아요.".equals(latestToast());
            }
        });
        type(withdrawal, R.id.inputCurrentPw, member.getSigninPw());
        // Lets time pass before the same button is tapped again.
        settle(700);
        tap(withdrawal.findViewById(R.id.withdrawalBtn));
        Intent reasons = nextStarted(withdrawal);
        WithdrawalSelectPopupActivity select = follow(reasons);
        // This choice leads on to the written-reason popup, and the server stores it as type 800.
        tap(select.findViewById(R.id.radio8));
        tap(select.findViewById(R.id.positiveBtn));
        Intent written = nextStarted(select);
        WithdrawalContentPopupActivity content = follow(written);
        type(content, R.id.inputContent, "알림이 너무 많아요");
        tap(content.findViewById(R.id.positiveBtn));
        // Results go back innermost first: the content popup to the selection popup, then the
        // selection popup to the withdrawal screen.
        deliverResult(select, written, content);
        deliverResult(withdrawal, reasons, select);
        waitUntilFinished(withdrawal);

        deliverResult(information, started, withdrawal);
        deliverResult(main, opened, information);
        assertEquals(SplashActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        JsonObject reason = server.store.table("withdrawal").first(w -> Store.is(w, "memberId", member.getId()));
        assertEquals("알림이 너무 많아요", Store.str(reason, "contents"));
        assertEquals(Long.valueOf(800), Store.lng(reason, "type"));
        // Logging in again with the old credentials must fail once the member has withdrawn.
        assertFalse(execute(MemberManager.api(context()).processLogin(member.getSigninId(), member.getSigninPw())).isSuccessful());
    }

    private static void waitUntilFinished(final Activity activity) {
        waitFor(activity.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition is read each time the wait checks, so it picks up the finish
                // whenever it happens.
                return activity.isFinishing();
            }
        });
    }
}
