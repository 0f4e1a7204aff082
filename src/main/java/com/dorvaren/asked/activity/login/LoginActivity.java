/*
 * Login screen offering email login, which is handed to LoginInputActivity, and Facebook login.
 * Tapping the Facebook button calls getFacebookToken, which starts the SDK login and registers a
 * callback. onActivityResult passes the result to callbackManager, which fires that callback.
 * onSuccess sends the Facebook token to the server. A returned member with no sign-in id is sent
 * to SignupIdActivity. Otherwise processLogin runs with that member's id and password, credentials
 * and the saved account list are updated, and the user goes to MainActivity, or to
 * SignupEmailActivity when the member has no email. isAccount, read from the intent, turns on
 * account-list handling. isFbLoginClick blocks a second Facebook login while one is running.
 */
package com.dorvaren.asked.activity.login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.signup.SignupEmailActivity;
import com.dorvaren.asked.activity.signup.SignupIdActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.LoginResultDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;

import java.util.ArrayList;
import java.util.Arrays;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends AKBaseActivity {

    private View backBtn;
    private MaterialRippleLayout emailLoginBtn;
    private MaterialRippleLayout fbLoginBtn;

    /**
     * Created in onCreate. onActivityResult needs it, because it routes the SDK's result to the
     * registered FacebookCallback.
     */
    private CallbackManager callbackManager;
    /**
     * Set when a Facebook login starts. Cleared on cancel, error, failure of the first request,
     * the new-member branch and onLoadComplete of processLogin. While it is true, taps on the
     * Facebook button do nothing.
     */
    private boolean isFbLoginClick = false;
    private String token = "";

    /**
     * Taken from the "isAccount" extra and passed on to every screen this one opens. When true,
     * the previous member is kept in the saved account list.
     */
    private boolean isAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activateApp logs an app activation event to Facebook. removeCount clears the launcher
        // badge count.
        AppEventsLogger.activateApp(this);
        ShortcutBadger.removeCount(this);

        callbackManager = CallbackManager.Factory.create();

        //구글애널리틱스
        tracker.setScreenName("로그인");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent intent) {
        if(intent != null) {
            // Stays false when the extra is absent or no intent is given.
            isAccount = intent.getBooleanExtra("isAccount", false);
        }

    }

    @Override
    protected void setWidget() {
        // The layout must be inflated before setView can find the buttons below.
        setContentView(R.layout.login_activity);

        backBtn = setView(backBtn, R.id.backBtn);
        emailLoginBtn = setView(emailLoginBtn, R.id.emailLoginBtn);
        fbLoginBtn = setView(fbLoginBtn, R.id.fbLoginBtn);

        setEvent();
    }

    private void setEvent() {
        backBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                finish();
            }
        });
        emailLoginBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(LoginActivity.this, LoginInputActivity.class);
                intent.putExtra("isAccount", isAccount);
                startActivity(intent);
            }
        });
        fbLoginBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Ignores repeated taps until the running login clears the flag.
                if(!isFbLoginClick) {
                    getFacebookToken();
                }
            }
        });
    }

    private void getFacebookToken() {
        isFbLoginClick = true;

        // The login result comes back through onActivityResult, after the callback below has been
        // registered, so the callback still receives it.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        token = loginResult.getAccessToken().getToken();
                        // Stores the access token and its expiry before the server call, whatever
                        // the server answers.
                        AKApplication.saveAuthToken(token, loginResult.getAccessToken().getExpires());

                        // The server trades the Facebook token for its own member record.
                        Call<RetroResponse<MemberDTO>> request =  MemberManager.api(LoginActivity.this).submitFacebookLogin(token);
                        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, LoginActivity.this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                if(response.isSuccessful()) {
                                    // The work is moved onto the UI thread, because it starts
                                    // activities and changes the current member.
                                    UIHandler.postUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            RetroResponse<MemberDTO> retroResponse = response.body();
                                            final MemberDTO owner = retroResponse.getResult();

                                            // A member without a sign-in id takes the ID signup
                                            // path; the login request below runs only for members
                                            // that have one.
                                            if (StringUtil.isEmpty(owner.getSigninId())) {

                                                // In account mode, the member who is current so far
                                                // is added to the saved list (if not already there)
                                                // before owner replaces them, so that account stays
                                                // listed.
                                                if (isAccount) {
                                                    ArrayList<MemberDTO> members = Util.getAccountMembers(LoginActivity.this);
                                                    if(AKApplication.getCurrentMember() != null && !members.contains(AKApplication.getCurrentMember())) {
                                                        members.add(AKApplication.getCurrentMember());
                                                    }
                                                    Util.setAccountMembers(members, LoginActivity.this);
                                                }

                                                AKApplication.setCurrentMember(owner);
                                                // No further request runs in this branch, so the
                                                // flag is cleared here.
                                                isFbLoginClick = false;

                                                //구글애널리틱스
                                                tracker.send(new HitBuilders.EventBuilder()
                                                        .setCategory("로그인")
                                                        .setAction("페이스북 회원가입")
                                                        .build());

                                                IgawAdbrix.firstTimeExperience("로그인", "페이스북회원가입");

                                                Intent intent = new Intent(LoginActivity.this, SignupIdActivity.class);
                                                intent.putExtra("isFacebook", true);
                                                intent.putExtra("isAccount", isAccount);
                                                startActivity(intent);

                                            } else {

                                                if (isAccount) {
                                                    //내장의 푸쉬토큰 내려주기
                                                    Long memberId = AKApplication.getPreviousMemberId(LoginActivity.this);
                                                    // Runs only for a stored previous member id that is
                                                    // non-null and not negative. Its response clears all
                                                    // notifications and the badge, whether or not the
                                                    // call succeeded. Nothing waits for it, so it runs
                                                    // alongside processLogin below.
                                                    if (memberId != null && memberId >= 0) {
                                                        Call<RetroResponse<Boolean>> tokenRequest = MemberManager.api(LoginActivity.this).updateLogoutDeviceToken(memberId);
                                                        tokenRequest.enqueue(new RetryableCallback<RetroResponse<Boolean>>(tokenRequest, LoginActivity.this) {
                                                            @Override
                                                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {

                                                                /** 백그라운드의 알림 삭제 **/
                                                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                                notificationManager.cancelAll();

                                                                /** 백그라운드 뱃지 카운트 초기화 **/
                                                                ShortcutBadger.removeCount(LoginActivity.this);
                                                            }
                                                        });
                                                    }
                                                }

                                                // Logs in with the id and password from the first
                                                // response. Its result is handled in the callback
                                                // below.
                                                Call<RetroResponse<LoginResultDTO>> request = MemberManager.api(LoginActivity.this).processLogin(owner.getSigninId(), owner.getSigninPw());
                                                request.enqueue(new RetryableCallback<RetroResponse<LoginResultDTO>>(request, LoginActivity.this) {
                                                    @Override
                                                    public void onFinalResponse(Call<RetroResponse<LoginResultDTO>> call, Response<RetroResponse<LoginResultDTO>> response) {
                                                        if (response.isSuccessful()) {

                                                            LoginResultDTO resultData = response.body().getResult();
                                                            // This owner shadows the outer one and holds the
                                                            // member from the processLogin result.
                                                            final MemberDTO owner = resultData.getDto();

                                                            AKApplication.setCertificationId(owner.getId());
                                                            AKApplication.setCertificationPw(owner.getSigninPw());

                                                            //구글애널리틱스
                                                            tracker.send(new HitBuilders.EventBuilder()
                                                                    .setCategory("로그인")
                                                                    .setAction("페이스북 로그인")
                                                                    .build());

                                                            IgawAdbrix.firstTimeExperience("로그인", "페이스북로그인");

                                                            ArrayList<MemberDTO> members = Util.getAccountMembers(LoginActivity.this);
                                                            // The list is rebuilt in account mode or when
                                                            // accounts are already saved. owner is removed and
                                                            // re-inserted at the front, so it appears once and
                                                            // first. The previous current member is then
                                                            // appended if missing. Example: saved [B, A], owner
                                                            // A, current B gives [B], then [A, B], and B is
                                                            // already present. contains and remove rely on
                                                            // MemberDTO's equals.
                                                            if (isAccount || CollectionUtil.notEmpty(members)) {

                                                                if (members.contains(owner)) {
                                                                    members.remove(owner);
                                                                }
                                                                members.add(0, owner);

                                                                if (AKApplication.getCurrentMember() != null && !members.contains(AKApplication.getCurrentMember())) {
                                                                    members.add(AKApplication.getCurrentMember());
                                                                }

                                                                Util.setAccountMembers(members, LoginActivity.this);
                                                            }

                                                            // Done after the list update, because the step above
                                                            // still needs getCurrentMember to return the
                                                            // previous member.
                                                            AKApplication.setCurrentMember(owner);

                                                            // With an email, MainActivity starts with
                                                            // NEW_TASK|CLEAR_TASK, which clears the back stack,
                                                            // and this screen finishes. Without one,
                                                            // SignupEmailActivity opens with isEmailNone set and
                                                            // this screen stays below it.
                                                            if (StringUtil.notEmpty(owner.getEmail())) {
                                                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(intent);
                                                                finish();

                                                            } else {
                                                                Intent intent = new Intent(LoginActivity.this, SignupEmailActivity.class);
                                                                intent.putExtra("isAccount", isAccount);
                                                                intent.putExtra("isEmailNone", true);
                                                                startActivity(intent);
                                                            }

                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadComplete() {
                                                        super.onLoadComplete();
                                                        isFbLoginClick = false;
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onFinalFailure(Call<RetroResponse<MemberDTO>> call, Throwable t) {
                                // Clearing the flag after a failed first request lets the user tap
                                // again.
                                isFbLoginClick = false;
                            }
                            @Override
                            public void onAKFailure(AKException exception) {
                                super.onAKFailure(exception);
                                isFbLoginClick = false;
                            }
                        });

                    }

                    @Override
                    public void onCancel() {
                        isFbLoginClick = false;
                    }

                    @Override
                    public void onError(FacebookException error) {
                        isFbLoginClick = false;

                        // After an authorization error, any current Facebook session is logged out
                        // so the next attempt starts without it.
                        if( error instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the FacebookCallback never runs, and isFbLoginClick would stay
        // true.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
