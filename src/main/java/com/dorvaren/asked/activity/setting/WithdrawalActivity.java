/*
 * Runs account withdrawal in two server steps: a password check, then the withdrawal request with
 * a reason picked in a popup. The password field enables the button once its trimmed text has six
 * or more characters and cuts input to twelve. A correct password opens
 * WithdrawalSelectPopupActivity; its result, handled in onActivityResult, sends the withdrawal,
 * and on success the code signs out, clears stored account data, notifications and the badge, and
 * closes with REQ_ASKED_WITHDRAWAL_COMPLETE as the result code.
 */
package com.dorvaren.asked.activity.setting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.popup.WithdrawalSelectPopupActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Response;

/**
 *  회원 탈퇴 기능 처리하는 Activity
 */
public class WithdrawalActivity extends AKBaseActivity {

    private AKNavigationView navigation;

    private EditText inputCurrentPw;

    private MaterialRippleLayout withdrawalBtn;

    /**
     * Member signed in when the screen was built; its id is sent with both requests.
     */
    private MemberDTO owner;

    /**
     * Request code for the reason popup, matched in onActivityResult.
     */
    private final int REQ_WITHDRAWAL_SELECT = 30473;

    /**
     * Public so callers can compare it; setResult uses it as a result code, not as a request code.
     */
    public static final int REQ_ASKED_WITHDRAWAL_COMPLETE = 12919;

    /**
     * Reason type from the popup; -1 means none was returned, and only values above zero are sent.
     */
    private int withdrawalType = -1;

    /**
     * Free-text reason, filled only for type 800; for other types the current value is sent as is.
     */
    private String withdrawalContent = "";

    /**
     * Records a screen view with the analytics tracker each time this activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("회원탈퇴");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Only delegates to the base class; the analytics hit is sent from the one-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void setData(Intent intent) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.withdrawal_activity);

        owner = AKApplication.getCurrentMember();

        navigation = setView(navigation, R.id.navigation);
        inputCurrentPw = setView(inputCurrentPw, R.id.inputCurrentPw);
        withdrawalBtn = setView(withdrawalBtn, R.id.withdrawalBtn);

        // Disabled until the password field holds at least six characters after trimming.
        withdrawalBtn.setEnabled(false);

        navigation.setTitleTxtColor("#000000");
        setEvent();
    }

    private void setEvent() {
        inputCurrentPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length test uses trimmed text, e.g. '  abcd  ' has eight characters but
                // trims to four, so the button stays disabled.
                if (s.length() > 0) {
                    if (s.toString().trim().length() >= 6) {
                        withdrawalBtn.setEnabled(true);
                    } else {
                        withdrawalBtn.setEnabled(false);
                    }

                    // Input over twelve characters is cut to its first twelve and the cursor moved
                    // to the end; setText calls this method again with twelve characters, which
                    // passes the checks without another cut.
                    if (s.length() > 12) {
                        inputCurrentPw.setText(s.toString().substring(0, 12));
                        inputCurrentPw.setSelection(12);
                    }
                } else {
                    withdrawalBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        withdrawalBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // The untrimmed text is sent, so surrounding spaces reach the server.
                String currentPw = inputCurrentPw.getText().toString();

                Call<RetroResponse<Boolean>> request =
                        MemberManager.api(WithdrawalActivity.this).checkPassword(owner.getId(), currentPw);

                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, WithdrawalActivity.this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                        Boolean result = response.body().getResult();

                        // False means the password did not match; the user stays on this screen.
                        if(!result) {
                            AKToast.show(getString(R.string.withdrawalPwNotEqual));
                        } else {
                            // The keyboard is hidden before the popup opens.
                            if(SoftKeyManager.isShowSoftKeyboard(inputCurrentPw))  {
                                SoftKeyManager.hideSoftKey(inputCurrentPw);
                            }

                            // The popup's result arrives in onActivityResult under
                            // REQ_WITHDRAWAL_SELECT.
                            Intent intent = new Intent(WithdrawalActivity.this, WithdrawalSelectPopupActivity.class);
                            startActivityForResult(intent, REQ_WITHDRAWAL_SELECT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Proceeds only for the reason popup with result code 29814; any other result leaves the
     * account unchanged. Type 800 also reads withdrawalContent from the extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQ_WITHDRAWAL_SELECT && resultCode == 29814) {
            withdrawalType = data.getIntExtra("withdrawalType", -1);

            if(withdrawalType > 0) {
                if(withdrawalType == 800) {
                    withdrawalContent = data.getStringExtra("withdrawalContent");
                }

                // Sends the member id, the reason text, a true flag and the type code.
                Call<RetroResponse<Boolean>> request = MemberManager.api(WithdrawalActivity.this).withdrawal(owner.getId(), withdrawalContent, true, withdrawalType);
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this, true) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                        Boolean result = response.body().getResult();

                        // A null result is treated like false, so nothing is cleared locally.
                        // Util.removeAccountMember reads the current member before
                        // AKApplication.logout runs, so those two steps must keep their order.
                        if(null != result && result) {
                            //1. FB Login 했을 경우 FB SDK 에서 Logout
                            if(AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                            //2. 저장된 계정 정보에서 현재 계정 삭제
                            Util.removeAccountMember(AKApplication.getCurrentMember(), WithdrawalActivity.this);
                            //3. 기기의 Notification 삭제
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Removes every notification this app has posted.
                            notificationManager.cancelAll();
                            //4. AKApplication 의 UserData 를 로그아웃 시킨다.
                            AKApplication.logout();
                            //5. 어플리케이션 배지 삭제
                            ShortcutBadger.removeCount(WithdrawalActivity.this);
                            //6. 탈퇴 완료 결과를 전달하고 종료
                            setResult(REQ_ASKED_WITHDRAWAL_COMPLETE);
                            // Closing hands the completion code to the caller's onActivityResult.
                            finish();
                        }
                    }
                });
            }
        }
    }
}
