/*
 * Sets a new password during password recovery using a certification number. The next button is
 * enabled only while the number field has text and the password has 6 or more characters, with the
 * password capped at 12. Tapping next rejects emoji locally, then asks the server to confirm the
 * number and, only if it matches, sends the number and new password together. Success shows a
 * completion message, clears the app's notifications and launcher badge, sets a result code for
 * the caller and turns the next button into a close button. Two flags block repeated taps and
 * repeated changes.
 */
package com.dorvaren.asked.activity.setting;

import android.animation.Animator;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 비밀번호 찾기 > 비밀번호 변경
 */
public class FindChangePwActivity extends AKBaseActivity {

    /**
     * Result code set on success so the launching activity can tell the password was changed; the
     * screen itself closes only on a later tap or on back.
     */
    public static final int CHANGE_PASSWORD_OK = 0x1098;

    private View backBtn;
    private EditText inputCertification, inputPw;
    private TextView nextTxt, warningTxt;
    private MemberDTO owner;
    private MaterialRippleLayout nextBtn;

    /**
     * Once true, the next tap just finishes the activity instead of sending another change; it is
     * set only after modifyPassword reports true.
     */
    private boolean isChanged = false; // 변경 완료 여부
    /**
     * Set at the start of a tap and cleared on each handled outcome below, so taps arriving while
     * requests are in flight are ignored.
     */
    private boolean isClicked = false; // 중복 클릭 방지
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("비밀번호 찾기 > 비밀번호 변경");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent data) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.find_change_pw_activity);
        owner = AKApplication.getCurrentMember();

        /** init */
        backBtn = setView(backBtn, R.id.backBtn);
        inputCertification = setView(inputCertification, R.id.inputCertification);
        inputPw = setView(inputPw, R.id.inputPw);
        warningTxt = setView(warningTxt, R.id.warningTxt);
        nextBtn = setView(nextBtn, R.id.nextBtn);
        nextTxt = setView(nextTxt, R.id.nextTxt);

        // Starts disabled since both fields start empty.
        nextBtn.setEnabled(false);

        setEvent();
    }

    private void setEvent() {
        backBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                finish();
            }
        });

        inputCertification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Needs the number field (s) non-empty and the password at least 6 characters; for
                // example, a number of one digit with a 5-character password leaves next disabled.
                if (s.length() > 0 && (StringUtil.notEmpty(inputPw.getText().toString())) && (inputPw.getText().length() >= 6)) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }

                // Any edit hides a shown warning; INVISIBLE rather than GONE keeps its space in
                // the layout.
                if(warningTxt.isShown()) {
                    warningTxt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /** 비밀번호 6글자 이상 */
                if(s.length() > 0) {
                    if(s.length() >= 6 && (StringUtil.notEmpty(inputCertification.getText().toString()))) {
                        nextBtn.setEnabled(true);
                    } else {
                        nextBtn.setEnabled(false);
                    }

                    /** 6~12자 내외로 입력해야함! */
                    if((s.length() > 0) && (s.length() > 12)) {
                        inputPw.setText(s.toString().substring(0, 12));
                        inputPw.setSelection(12);
                    }
                } else {
                    nextBtn.setEnabled(false);
                }

                if(warningTxt.isShown()) {
                    warningTxt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Hides the keyboard on every tap, even ones the guard below ignores.
                SoftKeyManager.hideSoftKey(FindChangePwActivity.this);

                // 중복 연타 방지
                if(isClicked) return;
                isClicked = true;

                // After a completed change the button shows the complete label, so this tap closes
                // the screen.
                if(isChanged) { // 다시 실행하지 않고 뒤로가기
                    finish();
                } else {
                    final String certifiNum = inputCertification.getText().toString();
                    final String signinPw = inputPw.getText().toString();

                    /** 이모지 체크 */
                    if (StringUtil.isValidEmoji(signinPw)) {
                        warningTxt.setTextColor(Color.parseColor("#f93759"));
                        warningTxt.setText(getString(R.string.signupPwEmojiWarningMsg));
                        YoYo.with(Techniques.Swing).duration(1000).onStart(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                warningTxt.setVisibility(View.VISIBLE);
                            }
                        }).playOn(warningTxt);

                        isClicked = false;
                    } else {
                        /** 인증번호 일치여부 체크 */
                        final Call<RetroResponse<Boolean>> request = MemberManager.api(FindChangePwActivity.this).checkCertificationNumber(certifiNum);
                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, FindChangePwActivity.this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                Boolean result = response.body().getResult();
                                // A null result just releases the guard with no message; false
                                // shows the mismatch warning.
                                if (result != null) {
                                    if (result) {
                                        // 비밀번호 변경 통신
                                        final Call<RetroResponse<Boolean>> request = MemberManager.api(FindChangePwActivity.this).modifyPassword(certifiNum, signinPw);
                                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, FindChangePwActivity.this) {
                                            @Override
                                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                                Boolean result = response.body().getResult();
                                                if (result != null && result) {
                                                    // View changes are posted to the UI thread: the
                                                    // button text becomes the complete label and the
                                                    // completion message fades in.
                                                    UIHandler.postUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            nextTxt.setText(getString(R.string.btnComplete));

                                                            warningTxt.setTextColor(Color.parseColor("#08a8f8"));
                                                            warningTxt.setText(getString(R.string.findChangPwCompleteTxt));
                                                            YoYo.with(Techniques.FadeIn).duration(1000).onStart(new YoYo.AnimatorCallback() {
                                                                @Override
                                                                public void call(Animator animator) {
                                                                    warningTxt.setVisibility(View.VISIBLE);
                                                                }
                                                            }).playOn(warningTxt);
                                                        }
                                                    });

                                                    /** 알림 및 뱃지 갯수 초기화 */
                                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    // Cancels every notification this app has posted and
                                                    // clears the launcher icon badge count through
                                                    // ShortcutBadger.
                                                    notificationManager.cancelAll();
                                                    ShortcutBadger.removeCount(FindChangePwActivity.this);

                                                    // 변경 완료 결과 및 플래그 세팅
                                                    setResult(CHANGE_PASSWORD_OK);
                                                    isClicked = false;
                                                    isChanged = true;
                                                } else {
                                                    isClicked = false;
                                                }
                                            }

                                            @Override
                                            public void onFinalFailure(Call<RetroResponse<Boolean>> call, Throwable t) {
                                                // A transport failure leaves the change undone and
                                                // allows tapping again, with no message shown.
                                                isChanged = false;
                                                isClicked = false;
                                            }

                                            @Override
                                            public void onAKFailure(AKException exception) {
                                                isChanged = false;
                                                isClicked = false;
                                                // Only errors flagged by isAskedError are shown in
                                                // the warning text; other failures just release the
                                                // guard.
                                                if (exception != null && exception.isAskedError()) {
                                                    warningTxt.setTextColor(Color.parseColor("#f93759"));
                                                    warningTxt.setText(exception.getMessage());
                                                    YoYo.with(Techniques.Swing).duration(1000).onStart(new YoYo.AnimatorCallback() {
                                                        @Override
                                                        public void call(Animator animator) {
                                                            warningTxt.setVisibility(View.VISIBLE);
                                                        }
                                                    }).playOn(warningTxt);
                                                }
                                            }
                                        });
                                    } else {
                                        // Wrong number: release the guard and swing in the
                                        // mismatch warning, leaving both fields as typed.
                                        isClicked = false;
                                        isChanged = false;
                                        warningTxt.setTextColor(Color.parseColor("#f93759"));
                                        warningTxt.setText(getString(R.string.certificationDifferentMsg));
                                        YoYo.with(Techniques.Swing).duration(1000).onStart(new YoYo.AnimatorCallback() {
                                            @Override
                                            public void call(Animator animator) {
                                                warningTxt.setVisibility(View.VISIBLE);
                                            }
                                        }).playOn(warningTxt);
                                    }
                                } else {
                                    isClicked = false;
                                }
                            }

                            @Override
                            public void onFinalFailure(Call<RetroResponse<Boolean>> call, Throwable t) {
                                // Same reset as the inner request's failure handler, here for the
                                // number check.
                                isChanged = false;
                                isClicked = false;
                            }

                            @Override
                            public void onAKFailure(AKException exception) {
                                isChanged = false;
                                isClicked = false;
                                if (exception != null && exception.isAskedError()) {
                                    warningTxt.setTextColor(Color.parseColor("#f93759"));
                                    warningTxt.setText(exception.getMessage());
                                    YoYo.with(Techniques.Swing).duration(1000).onStart(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            warningTxt.setVisibility(View.VISIBLE);
                                        }
                                    }).playOn(warningTxt);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly without calling super; a result already set by a
        // successful change still goes to the caller.
        finish();
    }
}
