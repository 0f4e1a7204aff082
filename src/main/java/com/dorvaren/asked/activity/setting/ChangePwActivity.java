/*
 * Lets the signed-in member change their password from settings. Three fields (current, new and
 * confirmation) drive the navigation bar's save button, which is enabled only while all three hold
 * text. The new field is capped at 12 characters and checked for length and format when its focus
 * changes. Saving, by button or by Enter in the confirmation field, first asks the server whether
 * the current password matches. It then checks the new pair locally, and only then sends the new
 * password behind a progress dialog, updating the stored member data and closing the screen on
 * success.
 */
package com.dorvaren.asked.activity.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 비밀번호 변경
 */
public class ChangePwActivity extends AKBaseActivity {

    /**
     * The three password inputs; each one's watcher reads the other two, so the save button's
     * state reflects all three after a text change in any of them.
     */
    private EditText inputCurrentPw, inputNewPw, inputNewConfirmPw;
    /**
     * Member taken from AKApplication in setWidget; its id identifies the account in both server
     * requests, so setWidget must have run before a save is attempted.
     */
    private MemberDTO owner;

    private AKNavigationView navigation;
    /**
     * Created only after the local checks pass, and set back to null by dismissDialog so a later
     * save can show a fresh one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports this screen view to the analytics tracker inherited from the base activity.
        tracker.setScreenName("비밀번호 변경");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent data) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.change_pw_activity);
        owner = AKApplication.getCurrentMember();

        /** init */
        navigation = setView(navigation, R.id.navigation);
        inputCurrentPw = setView(inputCurrentPw, R.id.inputCurrentPw);
        inputNewPw = setView(inputNewPw, R.id.inputNewPw);
        inputNewConfirmPw = setView(inputNewConfirmPw, R.id.inputNewConfirmPw);

        navigation.setTitleTxtColor("#000000");
        // Save starts disabled because all three fields start empty; the text watchers switch it
        // on.
        navigation.setSaveBtnEnable(false);

        setEvent();
    }

    private void setEvent() {
        inputCurrentPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled only when this field (s, its new text) and both new-password fields are
                // non-empty; clearing any one of the three disables save again.
                if (s.length() > 0 && (inputNewPw.getText().length() > 0) && inputNewConfirmPw.length() > 0) {
                    navigation.setSaveBtnEnable(true);
                } else {
                    navigation.setSaveBtnEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputNewPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same three-field rule as the current-password watcher, with s now being the
                // new-password text.
                if (s.length() > 0 && (inputCurrentPw.getText().length() > 0) && inputNewConfirmPw.length() > 0) {
                    navigation.setSaveBtnEnable(true);
                } else {
                    navigation.setSaveBtnEnable(false);
                }

                /** 비밀번호는 6~12자 내외로 입력해야함! */
                if (s.length() > 0 && (s.length() > 12)) {
                    // Anything over 12 characters is cut, e.g. pasting 15 characters keeps the
                    // first 12 and puts the cursor after the twelfth. This setText fires the
                    // watcher again with 12 characters, which passes the length test, so it does
                    // not repeat. The 6-character minimum is checked on focus change and on save
                    // instead.
                    inputNewPw.setText(s.toString().substring(0, 12));
                    inputNewPw.setSelection(12);
                    AKToast.show(getString(R.string.pwInputMaxLengthWarningTxt));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        inputNewConfirmPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule again, with s being the confirmation text.
                if (s.length() > 0 && (inputCurrentPw.getText().length() > 0) && inputNewPw.length() > 0) {
                    navigation.setSaveBtnEnable(true);
                } else {
                    navigation.setSaveBtnEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 비밀번호 feature 유효성 체크
        inputNewPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus, and does nothing while the field is
                // empty. A 1 to 5 character entry shows the length warning, and an entry
                // StringUtil.isValidPassword rejects shows the format warning, so both toasts can
                // appear for one entry. Each failure posts a focus request 200 ms later, pulling
                // the cursor back into this field after it has moved elsewhere.
                String newPw = inputNewPw.getText().toString();
                if (newPw.length() > 0) {
                    // 입력 길이 체크
                    if (newPw.length() < 6) {
                        AKToast.show(getString(R.string.pwInputMaxLengthWarningTxt));
                        UIHandler.postUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputNewPw.requestFocus();
                            }
                        }, 200);
                    }
                    // 비밀번호 형식 체크
                    if (!StringUtil.isValidPassword(newPw)) {
                        AKToast.show(getString(R.string.pwCheckValidationTxt));
                        UIHandler.postUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputNewPw.requestFocus();
                            }
                        }, 200);
                    }
                }
            }
        });

        inputNewConfirmPw.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down so one press validates once; Enter and D-pad center are
                // consumed by returning true, and every other key falls through to default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            isValidation();
                            return true;
                    }
                }
                return false;
            }
        });

        navigation.setOnSaveClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // A save tap and Enter in the confirmation field take the same path.
                isValidation();
            }
        });
    }

    /**
     * Runs the save in two server steps. It sends the current password with the owner's id to
     * checkPassword, and only a true result goes on to the local checks on the new pair and then
     * to modifyMember. A false result or a failure stops with a toast, and the new password is
     * never sent.
     */
    private void isValidation() {
        String currentPw = inputCurrentPw.getText().toString();
        /** 기존 비밀번호 체크 */
        final Call<RetroResponse<Boolean>> request = MemberManager.api(this).checkPassword(owner.getId(), currentPw);
        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                Boolean result = response.body().getResult();
                if (!result) {
                    // No progress dialog exists yet at this stage, so dismissDialog finds nothing
                    // to close.
                    dismissDialog();
                    AKToast.show(getString(R.string.changePwCurrentDifferentMsg));
                } else {
                    String newPw = inputNewPw.getText().toString();
                    String newConfirmPw = inputNewConfirmPw.getText().toString();

                    /** 새로운 비밀번호 길이 체크 */
                    if(StringUtil.isEmpty(newPw) || newPw.length() < 6) {
                        dismissDialog();
                        AKToast.show(getString(R.string.pwInputMaxLengthWarningTxt));
                    } else if (!newPw.equals(newConfirmPw)) {
                        dismissDialog();
                        AKToast.show(getString(R.string.changePwNewDifferentMsg));
                    } else {
                        if(SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView())) {
                            SoftKeyManager.hideSoftKey(ChangePwActivity.this);
                        }

                        // Dialog creation is posted to the UI thread, so it is shown whatever
                        // thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog = ProgressDialog.show(ChangePwActivity.this, "", getString(R.string.please_wait), true);
                            }
                        });

                        // Only the id and the new password go into the update map; the reply
                        // carries the updated member.
                        Map<String, Object> requestMap = new HashMap<>();
                        requestMap.put("id", owner.getId());
                        requestMap.put("signinPw", newPw);
                        final Call<RetroResponse<MemberDTO>> request = MemberManager.api(ChangePwActivity.this).modifyMember(requestMap);
                        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, ChangePwActivity.this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                MemberDTO result = response.body().getResult();
                                // A null result leaves the screen open without a toast.
                                if (result != null) {
                                    /** 해당 로그인 정보를 비교해서 멤버 수정사항 리스트에 고쳐주기 */
                                    ArrayList<MemberDTO> accountMember = Util.getAccountMembers(ChangePwActivity.this);
                                    // Replaces the matching entry in the locally stored account
                                    // list, found through MemberDTO's equals via contains and
                                    // indexOf, and writes the list back; an empty list or one with
                                    // no match is left untouched.
                                    if(CollectionUtil.notEmpty(accountMember) && accountMember.contains(result)) {
                                        int index = accountMember.indexOf(result);
                                        accountMember.set(index, result);
                                        Util.setAccountMembers(accountMember, ChangePwActivity.this);
                                    }

                                    // Caches the returned password and member in AKApplication so
                                    // later screens read the new values, then closes this screen.
                                    AKApplication.setCertificationPw(result.getSigninPw());
                                    AKApplication.setCurrentMember(result);
                                    AKToast.show(getString(R.string.changePwCompleteMsg));
                                    finish();
                                }
                            }

                            @Override
                            public void onAKFailure(AKException exception) {
                                if(exception != null && StringUtil.notEmpty(exception.getMessage())) {
                                    AKToast.show(exception.getMessage());
                                }
                            }

                            @Override
                            public void onLoadComplete() {
                                // The load-complete hook is the only place this request's progress
                                // dialog is dismissed.
                                super.onLoadComplete();
                                dismissDialog();
                            }
                        });
                    }
                }
            }

            @Override
            public void onAKFailure(AKException exception) {
                // Shows the error text only when one exists, then closes any dialog.
                if(exception != null && StringUtil.notEmpty(exception.getMessage())) {
                    AKToast.show(exception.getMessage());
                }
                dismissDialog();
            }
        });
    }

    /** Progress Dialog 가 떠 있을 때만 닫기 */
    private void dismissDialog() {
        // Checks both null and isShowing so any branch can call it, even before a dialog was ever
        // shown; nulling the field afterwards makes repeat calls do nothing.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
