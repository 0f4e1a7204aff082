/*
 * Collects a sign-in ID and an email, asks the server to send a password certification mail, and
 * then returns to the caller with a result code. setData reads whether the caller came from login,
 * and setWidget builds the views, decides whether the find-ID link shows, and calls setEvent. The
 * two text watchers keep the next button enabled only while both fields hold text. The first press
 * of next validates the email and sends the request. After a successful send, the
 * isCertificationSend flag turns the same button into a RESULT_CHANGE_PW exit. Failures reset the
 * flag and show a red warning.
 */
package com.dorvaren.asked.activity.setting;

import android.animation.Animator;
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
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 비밀번호 찾기 Activity
 */
public class FindPwActivity extends AKBaseActivity {


    //View
    private View backBtn;
    private View findIdBtn;
    private EditText inputId;
    private EditText inputEmail;
    private TextView warningTxt;
    private MaterialRippleLayout nextBtn;
    private TextView nextTxt;


    //Data
    private boolean isLogin = true;


    //Status
    private boolean isCertificationSend = false;


    //Request Result Code
    public final static int RESULT_FIND_ID = 25681;
    /**
     * Returned when next is pressed after the mail was sent. RESULT_FIND_ID is returned from the
     * find-ID link instead.
     */
    public final static int RESULT_CHANGE_PW = 25956;




    /**
     * OnCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, so a recreated activity sends another screen-view hit.
        tracker.setScreenName("비밀번호 찾기");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }





    /**
     * Set Data
     */
    @Override
    protected void setData(Intent data) {

        // A null intent keeps the default of true, which hides the find-ID link.
        if (data != null) {
            // A missing extra also yields true.
            isLogin = data.getBooleanExtra("isLogin", true);
        }
    }



    /**
     * Set Widget
     */
    @Override
    protected void setWidget() {
        setContentView(R.layout.find_pw_activity);

        backBtn = setView(backBtn, R.id.backBtn);
        findIdBtn = setView(findIdBtn, R.id.findIdBtn);
        inputId = setView(inputId, R.id.inputId);
        inputEmail = setView(inputEmail, R.id.inputEmail);
        warningTxt = setView(warningTxt, R.id.warningTxt);
        nextBtn = setView(nextBtn, R.id.nextBtn);
        nextTxt = setView(nextTxt, R.id.nextTxt);

        //nextBtn 비활성화
        nextBtn.setEnabled(false);

        // 이 부분은 어디서 진입했느냐에 따라 다르므로
        if (!isLogin) {
            // Shown only when the caller passed isLogin false; with the default of true it stays
            // hidden.
            findIdBtn.setVisibility(View.VISIBLE);
        }
        else {
            findIdBtn.setVisibility(View.GONE);
        }

        // 이벤트 설정
        setEvent();
    }



    /**
     * Event Setting
     */
    private void setEvent() {

        //backBtn
        backBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                finish();
            }
        });


        //findIdBtn
        findIdBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Tells the caller to open ID recovery instead. FindIdActivity returns the mirror
                // code RESULT_FIND_PW for the opposite switch.
                setResult(RESULT_FIND_ID);
                finish();
            }
        });


        //TextWatcher
        inputId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //아이디가 존재하고, 이메일이 존재하는 경우
                if ((s.length() > 0) && (StringUtil.notEmpty(inputEmail.getText().toString()))) {
                    nextBtn.setEnabled(true);
                }
                else {
                    nextBtn.setEnabled(false);
                }


                //warningTxt가 보일 경우
                if (warningTxt.isShown()) {
                    // Any edit hides a shown message, including the success text. INVISIBLE keeps
                    // its space so the layout does not shift.
                    warningTxt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //아이디가 존재하고, 이메일이 존재하는 경우
                if ((s.length() > 0) && (StringUtil.notEmpty(inputId.getText().toString()))) {

                    nextBtn.setEnabled(true);
                }
                else {
                    nextBtn.setEnabled(false);
                }


                //warningTxt가 보일 경우
                if (warningTxt.isShown()) {
                    warningTxt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //nextBtn
        nextBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {

                //이미 메일을 발신한 경우 다음 액티비티로 넘겨준다.
                if (isCertificationSend) {
                    setResult(RESULT_CHANGE_PW);
                    finish();
                }
                else {

                    final String signinId = inputId.getText().toString();
                    final String email = inputEmail.getText().toString();


                    //키보드 감추기
                    SoftKeyManager.hideSoftKey(FindPwActivity.this);


                    //이메일이 맞지 않을 경우
                    if (!StringUtil.isValidEmail(email)) {

                        //warningTxt 붉은색
                        warningTxt.setTextColor(Color.parseColor("#f93759"));
                        warningTxt.setText(getString(R.string.emailInputFormWarningTxt));

                        // onStart makes the warning visible as the one-second swing begins, so it
                        // only appears together with the animation.
                        YoYo.with(Techniques.Swing)
                                .duration(1000)
                                .onStart(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        warningTxt.setVisibility(View.VISIBLE);
                                    }
                                })
                                .playOn(warningTxt);


                    }
                    else {


                        // The request takes the email first, then the ID.
                        Call<RetroResponse<Boolean>> request = MemberManager.api(FindPwActivity.this).findPasswordCertificationSend(email, signinId);
                        // RetryableCallback is given the call, this activity and a true flag. The
                        // three overrides below are the outcomes this screen handles: a final
                        // response, a final failure, and an AKException.
                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, FindPwActivity.this, true) {

                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {

                                // Only a true result marks the mail as sent. A false result leaves
                                // both the flag and the UI unchanged.
                                Boolean result = response.body().getResult();
                                if (result) {

                                    // The flag is set before the UI update is posted, so any press
                                    // from here on already takes the RESULT_CHANGE_PW path.
                                    isCertificationSend = true;



                                    // The view changes are posted to the UI thread rather than
                                    // made directly in the callback.
                                    UIHandler.postUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The warning view is reused for the success message,
                                            // with a different color and text.
                                            warningTxt.setTextColor(Color.parseColor("#08a8f8"));
                                            warningTxt.setText(getString(R.string.findPwSendCertificationTxt));

                                            // Fades in over one second. The button label is then
                                            // changed so the next press reads as moving on to the
                                            // password change.
                                            YoYo.with(Techniques.FadeIn)
                                                    .duration(1000)
                                                    .onStart(new YoYo.AnimatorCallback() {
                                                        @Override
                                                        public void call(Animator animator) {
                                                            warningTxt.setVisibility(View.VISIBLE);
                                                        }
                                                    })
                                                    .playOn(warningTxt);


                                            //nextBtn text변경
                                            nextTxt.setText(getString(R.string.changePwTxt));
                                        }
                                    });

                                }
                            }



                            @Override
                            public void onFinalFailure(Call<RetroResponse<Boolean>> call, Throwable t) {

                                //인증 메일 발송 상태 갱신
                                isCertificationSend = false;


                                //warningTxt 붉은색
                                warningTxt.setTextColor(Color.parseColor("#f93759"));
                                // Shows the same email warning as a format error, so a network
                                // failure looks to the user like rejected input.
                                warningTxt.setText(getString(R.string.emailInputFormWarningTxt));

                                YoYo.with(Techniques.Swing)
                                        .duration(1000)
                                        .onStart(new YoYo.AnimatorCallback() {
                                            @Override
                                            public void call(Animator animator) {
                                                warningTxt.setVisibility(View.VISIBLE);
                                            }
                                        })
                                        .playOn(warningTxt);
                            }




                            // Handles errors delivered as AKException. Only those flagged
                            // isAskedError show the warning; a null exception or any other kind
                            // just resets the flag without feedback.
                            @Override
                            public void onAKFailure(AKException exception) {

                                //인증 메일 발송 상태 갱신
                                isCertificationSend = false;


                                //오류가 응답으로 내려온 경우
                                if (exception != null && exception.isAskedError()) {

                                    //warningTxt 붉은색
                                    warningTxt.setTextColor(Color.parseColor("#f93759"));
                                    // Uses the same text and swing animation as the local email
                                    // check.
                                    warningTxt.setText(getString(R.string.emailInputFormWarningTxt));

                                    YoYo.with(Techniques.Swing)
                                            .duration(1000)
                                            .onStart(new YoYo.AnimatorCallback() {
                                                @Override
                                                public void call(Animator animator) {
                                                    warningTxt.setVisibility(View.VISIBLE);
                                                }
                                            })
                                            .playOn(warningTxt);

                                }
                            }
                        });
                    }
                }
            }
        });

    }






}
