/*
 * Handles an access-denied state by showing a long centered toast and, when a member is signed in,
 * asking the server to log that member out. Only when the server answers true does it sign out of
 * Facebook if a token exists, remove the stored account, clear notifications and the launcher
 * badge, and reset the application session. It then finishes and restarts at SplashActivity in a
 * fresh task. No layout is inflated and no intent data is read.
 */
package com.dorvaren.asked.activity.popup;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.SplashActivity;
import com.dorvaren.asked.activity.PopupAnimationActivity;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Response;

public class AccessDeniedPopupActivity extends PopupAnimationActivity {
    private MemberDTO owner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent decor background keeps the previous screen visible behind the toast.
        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
    }

    @Override
    protected void setData(Intent data) {
    }

    @Override
    protected void setWidget() {
        owner = AKApplication.getCurrentMember();

        AKToast.show(this, getString(R.string.accessDeniedErrorMsg), Toast.LENGTH_LONG, Gravity.CENTER);

        // With no current member only the toast is shown, and this activity does not finish
        // itself.
        if(owner != null) {
            Call<RetroResponse<Boolean>> request = MemberManager.api(this).logOut(owner.getId());
            request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this, true) {

                @Override
                public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                    Boolean result = response.body().getResult();

                    // A null or false result leaves the local session and this activity untouched.
                    if (result != null && result) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                        }

                        Util.removeAccountMember(owner, AccessDeniedPopupActivity.this);

                        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        ShortcutBadger.removeCount(AccessDeniedPopupActivity.this);

                        AKApplication.logout();

                        finish();

                        Intent it = new Intent(AccessDeniedPopupActivity.this, SplashActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so the user
                        // cannot go back to screens from the ended session.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AccessDeniedPopupActivity.this.startActivity(it);
                    }
                }
            });
        }

    }
}
