/*
 * Offers two ways to start sign-up: the email button opens SignupIdActivity, and the Facebook
 * button runs Facebook login, whose result reaches the registered callback only because
 * onActivityResult passes it to callbackManager. After Facebook login the access token goes to the
 * server. A member with no signinId becomes current and moves on to SignupIdActivity to choose an
 * ID. A member with a signinId is logged in with the returned credentials and sent to
 * MainActivity, or to SignupEmailActivity if there is no email. The isAccount flag from the
 * launching intent goes to each next screen; when set, the earlier member is kept in the saved
 * account list and its device token is logged out.
 */
package com.dorvaren.asked.activity.signup;

import android.app.NotificationManager;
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

public class SignupActivity extends AKBaseActivity {
    //위젯
    private View backBtn;
    private MaterialRippleLayout emailSignupBtn;
    private MaterialRippleLayout fbSignupBtn;

    /**
     * Set when a Facebook login starts so that more taps on the Facebook button are ignored; the
     * cancel, error and failure callbacks below clear it again.
     */
    private boolean isFbLoginClick = false;
    private CallbackManager callbackManager;
    /**
     * Holds the Facebook access token string from the last successful login; it stays empty until
     * then.
     */
    private String token = "";

    /**
     * Comes from the launching intent and goes on to SignupIdActivity or SignupEmailActivity.
     */
    private boolean isAccount = false; //계정을 두개이상 쓰고 있는 유저인지


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs app activation to Facebook app events, ahead of any login attempt.
        AppEventsLogger.activateApp(this);
        // Must exist before onActivityResult runs, because that method hands every activity result
        // to it.
        callbackManager = CallbackManager.Factory.create();


        tracker.setScreenName("페이스북 회원가입");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent intent) {
        if (intent != null){
            // The field's current value, false, is the default, so a missing extra leaves the flag
            // off.
            isAccount = intent.getBooleanExtra("isAccount", isAccount);
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.signup_activity);
        backBtn = setView(backBtn, R.id.backBtn);
        emailSignupBtn = setView(emailSignupBtn, R.id.emailSignupBtn);
        fbSignupBtn = setView(fbSignupBtn, R.id.fbSignupBtn);

        // Listeners can only be attached after setView has bound the views above.
        setEvent();
    }

    private void setEvent() {
        backBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                finish();
            }
        });
        emailSignupBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(SignupActivity.this, SignupIdActivity.class);
                intent.putExtra("isAccount", isAccount);
                startActivity(intent);
            }
        });
        fbSignupBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Starts a new login only when none is in progress.
                if (!isFbLoginClick){
                    getFacebookToken();
                }
            }
        });
    }

    private void getFacebookToken() {
        isFbLoginClick = true;
        // Opens the Facebook login screen asking for profile, email and friends permissions; the
        // outcome comes back later through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
        // The result only arrives after this method returns, so registering here, after the login
        // has started, still catches it; each new attempt registers a fresh callback on the same
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                token = loginResult.getAccessToken().getToken();
                // Keeps the token and its expiry time in AKApplication before the server is
                // called.
                AKApplication.saveAuthToken(token, loginResult.getAccessToken().getExpires());

                // Sends the Facebook token to the server, which answers with the matching member.
                Call<RetroResponse<MemberDTO>> request = MemberManager.api(SignupActivity.this).submitFacebookLogin(token);
                request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, SignupActivity.this) {
                    @Override
                    public void onFinalFailure(Call<RetroResponse<MemberDTO>> call, Throwable t) {
                        // Clears the guard on network failure so the button works again.
                        isFbLoginClick = false;
                    }

                    @Override
                    public void onAKFailure(AKException exception) {
                        super.onAKFailure(exception);
                        isFbLoginClick = false;
                    }

                    @Override
                    public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, final Response<RetroResponse<MemberDTO>> response) {
                        if (response.isSuccessful()){
                            // The handling below changes app state and starts activities, so it
                            // runs as a task posted to the UI thread.
                            UIHandler.postUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RetroResponse<MemberDTO> retroResponse = response.body();
                                    final MemberDTO owner = retroResponse.getResult();
                                    // An empty signinId sends the user to choose an ID, with
                                    // isFacebook set. Otherwise the server-issued ID and password
                                    // are used to log in at once.
                                    if (StringUtil.isEmpty(owner.getSigninId())){
                                        if (isAccount){ //앱내 로그인한 유정인 경우
                                            ArrayList<MemberDTO> members = Util.getAccountMembers(SignupActivity.this);
                                            // Before switching accounts, adds the member who was
                                            // current until now to the saved list, unless it is
                                            // null or already in the list.
                                            if (AKApplication.getCurrentMember() != null && !members.contains(AKApplication.getCurrentMember())){
                                                members.add(AKApplication.getCurrentMember());
                                            }

                                            Util.setAccountMembers(members, SignupActivity.this);
                                        }
                                        // The Facebook member must be current before
                                        // SignupIdActivity opens.
                                        AKApplication.setCurrentMember(owner);
                                        isFbLoginClick = false;


                                        tracker.send(new HitBuilders.EventBuilder().setCategory("페이스북 회원가입").setAction("페이스북 회원가입").build());
                                        IgawAdbrix.firstTimeExperience("페이스북 회원가입", "페이스북회원가입");

                                        Intent intent = new Intent(SignupActivity.this, SignupIdActivity.class);
                                        intent.putExtra("isFacebook", true);
                                        intent.putExtra("isAccount", isAccount);
                                        startActivity(intent);
                                    }else {
                                        if (isAccount) {
                                            Long memberId = AKApplication.getPreviousMemberId(SignupActivity.this);
                                            // A null or negative earlier member id, for example
                                            // -1, skips the device-token logout.
                                            if (memberId != null && !(memberId < 0)){
                                                // Logs out the device token of the earlier member;
                                                // when that call finishes, all notifications are
                                                // cleared and the launcher badge count is removed.
                                                Call<RetroResponse<Boolean>> request = MemberManager.api(SignupActivity.this).updateLogoutDeviceToken(memberId);
                                                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, SignupActivity.this) {
                                                    @Override
                                                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                        notificationManager.cancelAll();
                                                        ShortcutBadger.removeCount(SignupActivity.this);
                                                    }
                                                });
                                            }
                                        }

                                        // Logs in with the ID and password that the Facebook login
                                        // response returned.
                                        Call<RetroResponse<LoginResultDTO>> request = MemberManager.api(SignupActivity.this).processLogin(owner.getSigninId(), owner.getSigninPw());
                                        request.enqueue(new RetryableCallback<RetroResponse<LoginResultDTO>>(request, SignupActivity.this) {
                                            @Override
                                            public void onFinalResponse(Call<RetroResponse<LoginResultDTO>> call, Response<RetroResponse<LoginResultDTO>> response) {
                                                if (response.isSuccessful()) {
                                                    RetroResponse<LoginResultDTO> loginRetroResponse = response.body();
                                                    LoginResultDTO resultDTO = loginRetroResponse.getResult();
                                                    MemberDTO owner = resultDTO.getDto();

                                                    AKApplication.setCertificationId(owner.getId());
                                                    AKApplication.setCertificationPw(owner.getSigninPw());

                                                    tracker.send(new HitBuilders.EventBuilder().setCategory("페이스북 회원가입").setAction("페이스북 로그인").build());
                                                    IgawAdbrix.firstTimeExperience("페이스북 회원가입", "페이스북로그인");

                                                    ArrayList<MemberDTO> members = Util.getAccountMembers(SignupActivity.this);
                                                    // The list is rebuilt when isAccount is set or saved
                                                    // accounts already exist. The new member goes first,
                                                    // and the member who was current until now is added
                                                    // at the end if missing. Example: list [B, A], owner
                                                    // A, current C gives [B], then [A, B], then [A, B,
                                                    // C].
                                                    if (isAccount || CollectionUtil.notEmpty(members)){
                                                        if (members.contains(owner)){
                                                            members.remove(owner);
                                                        }

                                                        members.add(0, owner);
                                                        // getCurrentMember still returns the earlier member
                                                        // here, because the new owner is only set as current
                                                        // after this block.
                                                        if (AKApplication.getCurrentMember() != null  && !members.contains(AKApplication.getCurrentMember())){
                                                            members.add(AKApplication.getCurrentMember());
                                                        }
                                                        Util.setAccountMembers(members, SignupActivity.this);
                                                    }
                                                    AKApplication.setCurrentMember(owner);

                                                    // A member with an email goes to MainActivity with
                                                    // the task cleared, so Back cannot return to
                                                    // sign-up. A member without one goes to
                                                    // SignupEmailActivity with isEmailNone, and this
                                                    // screen stays on the stack.
                                                    if (StringUtil.notEmpty(owner.getEmail())){
                                                        Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();
                                                    }else {
                                                        Intent intent = new Intent(SignupActivity.this, SignupEmailActivity.class);
                                                        intent.putExtra("isAccount", isAccount);
                                                        intent.putExtra("isEmailNone", true);
                                                        startActivity(intent);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onLoadComplete() {
                                                super.onLoadComplete();
                                                // Clears the guard once the login request ends.
                                                isFbLoginClick = false;
                                            }
                                        });
                                    }
                                }
                            });
                        }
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
                // Only authorization errors clear the stored Facebook session; other errors just
                // clear the guard.
                if (error instanceof FacebookAuthorizationException) {
                    //재로그인 유도하도록 토큰을 제거한다.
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
        // Without this forwarding the FacebookCallback registered in getFacebookToken never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
