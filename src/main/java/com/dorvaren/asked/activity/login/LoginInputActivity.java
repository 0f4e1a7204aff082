/*
 * Logs a member in with an id and password and sends them on to the main screen or to the email
 * signup screen. The login button is enabled only while both fields hold text. On a successful
 * reply the member's credentials are stored, the saved account list is updated, the member becomes
 * current, and the next screen is chosen by whether the member has an email. The isAccount flag
 * comes from the launching intent and marks a login made to switch accounts. When it is set, the
 * previous member's push token is released first and the old auth token is cleared. The find-id
 * and find-pw screens are started for a result, and onActivityResult either moves between them or
 * fills in the id field.
 */
package com.dorvaren.asked.activity.login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.setting.FindChangePwActivity;
import com.dorvaren.asked.activity.setting.FindIdActivity;
import com.dorvaren.asked.activity.setting.FindPwActivity;
import com.dorvaren.asked.activity.signup.SignupEmailActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.LoginResultDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 아이디 / 비밀번호 로그인 Activity. 아이디 찾기와 비밀번호 찾기 화면의 결과도 여기서 받는다.
 */
public class LoginInputActivity extends AKBaseActivity {

    //View
    private View backBtn;
    /**
     * The one watcher added in setEvent reads both fields on every change, so these fields must be
     * assigned before setEvent runs.
     */
    private EditText inputId;
    private EditText inputPw;
    private View loginBtn;
    private View findIdBtn;
    private View findPwBtn;

    //Data
    private boolean isAccount = false;

    //Request Code
    private final static int REQ_FIND_ID = 100;
    /**
     * Each request code picks a branch in onActivityResult, so a result coming back from
     * FindIdActivity or FindPwActivity is handled only in its own branch.
     */
    private final static int REQ_FIND_PW = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets tracker and runs setData and then setWidget, so tracker is
        // already set for the screen view sent below.
        super.onCreate(savedInstanceState);

        tracker.setScreenName("로그인 > 아이디 로그인");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent intent) {
        if (intent != null) {
            // The flag stays false when the extra is missing, which makes this a plain login with
            // no account switching.
            isAccount = intent.getBooleanExtra("isAccount", false);
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.login_input_activity);

        // setView only uses its first argument to fix the return type; the fields are still null
        // at this point.
        backBtn = setView(backBtn, R.id.backBtn);
        inputId = setView(inputId, R.id.inputId);
        inputPw = setView(inputPw, R.id.inputPw);
        loginBtn = setView(loginBtn, R.id.loginBtn);
        findIdBtn = setView(findIdBtn, R.id.findIdBtn);
        findPwBtn = setView(findPwBtn, R.id.findPwBtn);

        //아이디와 비밀번호가 모두 입력되어야 활성화
        loginBtn.setEnabled(false);

        // setEvent needs the views found above, since every listener it adds uses these fields.
        setEvent();
    }

    private void setEvent() {
        backBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                finish();
            }
        });

        // One watcher is shared by both fields, so a change in either one re-checks both.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, id "abc" with an empty password gives false and keeps the button
                // disabled; typing one password character enables it.
                loginBtn.setEnabled(StringUtil.notEmpty(inputId.getText().toString())
                        && StringUtil.notEmpty(inputPw.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        inputId.addTextChangedListener(watcher);
        inputPw.addTextChangedListener(watcher);

        loginBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // The keyboard is hidden before the request so it does not cover the screen while
                // the reply is pending.
                SoftKeyManager.hideSoftKey(LoginInputActivity.this);
                processLogin(inputId.getText().toString(), inputPw.getText().toString());
            }
        });

        findIdBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                startFindId();
            }
        });

        findPwBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                startFindPw();
            }
        });
    }

    private void startFindId() {
        Intent intent = new Intent(LoginInputActivity.this, FindIdActivity.class);
        startActivityForResult(intent, REQ_FIND_ID);
    }

    /**
     * isLogin false: 로그인 전이므로 비밀번호 찾기 화면에 아이디 찾기 버튼을 보여준다.
     */
    private void startFindPw() {
        Intent intent = new Intent(LoginInputActivity.this, FindPwActivity.class);
        // With isLogin false, FindPwActivity is told the user is not logged in yet.
        intent.putExtra("isLogin", false);
        startActivityForResult(intent, REQ_FIND_PW);
    }

    /**
     * 로그인. 틀린 아이디 / 비밀번호는 RetryableCallback 기본 처리로 서버 메세지를 보여준다.
     */
    private void processLogin(String signinId, String signinPw) {
        // The token release is only enqueued; the login request below is sent right after without
        // waiting for it, so the two replies may arrive in either order.
        if (isAccount) {
            //이전 계정의 푸쉬토큰 내려주기
            Long memberId = AKApplication.getPreviousMemberId(LoginInputActivity.this);
            // A missing or negative previous member id skips the token release.
            if (memberId != null && memberId >= 0) {
                Call<RetroResponse<Boolean>> tokenRequest = MemberManager.api(LoginInputActivity.this).updateLogoutDeviceToken(memberId);
                tokenRequest.enqueue(new RetryableCallback<RetroResponse<Boolean>>(tokenRequest, LoginInputActivity.this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // These clean-up steps run whenever a final response arrives, because its
                        // status is not checked here.
                        notificationManager.cancelAll();
                        ShortcutBadger.removeCount(LoginInputActivity.this);
                    }
                });
            }
        }

        Call<RetroResponse<LoginResultDTO>> request = MemberManager.api(LoginInputActivity.this).processLogin(signinId, signinPw);
        request.enqueue(new RetryableCallback<RetroResponse<LoginResultDTO>>(request, LoginInputActivity.this, true) {
            @Override
            public void onFinalResponse(Call<RetroResponse<LoginResultDTO>> call, Response<RetroResponse<LoginResultDTO>> response) {
                // A reply that is not successful does nothing in this method.
                if (response.isSuccessful()) {
                    MemberDTO owner = response.body().getResult().getDto();

                    //이전 계정의 인증 정보 삭제
                    if (isAccount) {
                        // The old auth token is cleared only when switching accounts, before the
                        // new member's credentials are stored.
                        AKApplication.clearAuthToken();
                    }
                    AKApplication.setCertificationId(owner.getId());
                    AKApplication.setCertificationPw(owner.getSigninPw());

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("로그인")
                            .setAction("아이디 로그인")
                            .build());

                    // The saved list is updated only when switching accounts or when saved
                    // accounts already exist. Example: the list is [B, A], A logs in, and C is
                    // current. Removing A gives [B], adding A at the front gives [A, B], and
                    // appending C gives [A, B, C]. contains and remove rely on MemberDTO equality.
                    ArrayList<MemberDTO> members = Util.getAccountMembers(LoginInputActivity.this);
                    if (isAccount || CollectionUtil.notEmpty(members)) {
                        if (members.contains(owner)) {
                            members.remove(owner);
                        }
                        members.add(0, owner);

                        // The current member here is still the previous account, because
                        // setCurrentMember runs only afterwards, so the previous account is kept
                        // in the list.
                        if (AKApplication.getCurrentMember() != null && !members.contains(AKApplication.getCurrentMember())) {
                            members.add(AKApplication.getCurrentMember());
                        }

                        Util.setAccountMembers(members, LoginInputActivity.this);
                    }

                    // This must come after the list update above, or the previous member would be
                    // missing from the list.
                    AKApplication.setCurrentMember(owner);

                    if (StringUtil.notEmpty(owner.getEmail())) {
                        Intent intent = new Intent(LoginInputActivity.this, MainActivity.class);
                        // These flags clear the task, so pressing back from MainActivity does not
                        // return to the login screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        // This screen is not finished on this path, so pressing back from
                        // SignupEmailActivity returns here. The extras tell that screen the member
                        // has no email and whether this was an account switch.
                        Intent intent = new Intent(LoginInputActivity.this, SignupEmailActivity.class);
                        intent.putExtra("isAccount", isAccount);
                        intent.putExtra("isEmailNone", true);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // From find-pw, RESULT_FIND_ID opens find-id for a result, while RESULT_CHANGE_PW opens
        // the password change screen without waiting for a result.
        if (requestCode == REQ_FIND_PW) {
            if (resultCode == FindPwActivity.RESULT_FIND_ID) {
                startFindId();
            } else if (resultCode == FindPwActivity.RESULT_CHANGE_PW) {
                Intent intent = new Intent(LoginInputActivity.this, FindChangePwActivity.class);
                startActivity(intent);
            }
        }

        // From find-id, RESULT_FIND_PW opens find-pw again, so the user can move back and forth
        // between the two screens.
        if (requestCode == REQ_FIND_ID) {
            if (resultCode == FindIdActivity.RESULT_FIND_PW) {
                startFindPw();
            } else if (resultCode == FindIdActivity.RESULT_TRANSFER_OK && data != null) {
                // setText triggers the watcher, so the login button becomes enabled when a
                // password is already typed.
                inputId.setText(data.getStringExtra(FindIdActivity.TRANSFER_ID));
            }
        }
    }
}
