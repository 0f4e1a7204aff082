/*
 * Robolectric test of the forced logout. After the member is withdrawn on the server, the next
 * screen that reaches the server, here the notification history, is expected to start
 * AccessDeniedPopupActivity. That popup shows the error toast, starts SplashActivity with a
 * cleared task, and removes both the stored member and the certification password.
 */
package com.dorvaren.asked.activity.popup;

import android.content.Intent;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.SplashActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.notification.NotificationActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.manager.MemberManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The forced logout when the server refuses this device's certification. */
public class AccessDeniedPopupTest extends AppHarness {

    @Test
    public void withdrawalOnAnotherDeviceLogsThisOneOutToSplash() {
        MemberDTO me = signUp("me");
        MainActivity main = launch(MainActivity.class);
        settle(500);
        // The withdrawal goes straight through MemberManager, as another device would make it, and
        // leaves this device's screens untouched.
        result(MemberManager.api(context()).withdrawal(me.getId(), "다른 기기에서 탈퇴", true, 1));

        tap(main.findViewById(R.id.alarmBtn));
        NotificationActivity history = follow(started(main, NotificationActivity.class));
        AccessDeniedPopupActivity popup = follow(started(history, AccessDeniedPopupActivity.class));
        assertEquals(context().getString(R.string.accessDeniedErrorMsg), latestToast());
        Intent restart = started(popup, SplashActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNull(me());
        assertNull(AKApplication.getCertificationPw());
    }
}
