/*
 * Collects the password after the ID check, without any server call. The next button is enabled
 * only for six to twelve characters, and a tap stores the typed text on the member shared through
 * AKApplication. The step then starts SignupNameActivity and passes the isAccount and isFacebook
 * flags on unchanged.
 */
package com.dorvaren.asked.activity.signup;

import android.animation.Animator;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.member.MemberDTO;

public class SignupPwActivity extends AKBaseActivity {
    private View backBtn;
    private MaterialRippleLayout nextBtn;
    private EditText inputPw;
    /**
     * This is declared as a plain View because only its visibility changes here.
     */
    private View warningTxt;

    private boolean isAccount = false;
    private boolean isFacebook = false;

    @Override
    protected void setData(Intent data) {
        if (data != null) {
            isAccount = data.getBooleanExtra("isAccount", false);
            isFacebook = data.getBooleanExtra("isFacebook", false);
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.signup_pw_activity);

        backBtn = setView(backBtn, R.id.backBtn);
        nextBtn = setView(nextBtn, R.id.nextBtn);
        inputPw = setView(inputPw, R.id.inputPw);
        warningTxt = setView(warningTxt, R.id.warningTxt);

        // The button stays disabled until the watcher sees enough characters.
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
        nextBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // The password is stored untrimmed, so spaces around it are kept even though the
                // length check trims them.
                final String pw = inputPw.getText().toString();
                // When StringUtil.isValidEmoji returns true the password is rejected: the warning
                // swings into view and nothing is stored.
                if (StringUtil.isValidEmoji(pw)) {
                    YoYo.with(Techniques.Swing).duration(1000).onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            warningTxt.setVisibility(View.VISIBLE);
                        }
                    }).playOn(warningTxt);
                } else {
                    MemberDTO owner = AKApplication.getCurrentMember();
                    // Without a current member the tap does nothing.
                    if (owner != null) {
                        owner.setSigninPw(pw);
                        AKApplication.setCurrentMember(owner);
                        Intent accountIntent = new Intent(SignupPwActivity.this, SignupNameActivity.class);
                        accountIntent.putExtra("isAccount", isAccount);
                        accountIntent.putExtra("isFacebook", isFacebook);
                        startActivity(accountIntent);
                    }
                }
            }
        });
        inputPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // The text needs at least six characters after trimming: "abcdef" enables the
                    // button, while " abcde " trims to five characters and does not.
                    if (s.toString().trim().length() >= 6) {
                        nextBtn.setEnabled(true);
                    } else {
                        nextBtn.setEnabled(false);
                    }
                    // Text over 12 characters is cut to its first 12 with the cursor at the end.
                    // The setText call re-enters this watcher with 12 characters, which checks the
                    // button again and skips this branch.
                    if (s.length() > 12) {
                        inputPw.setText(s.toString().substring(0, 12));
                        inputPw.setSelection(12);
                    }
                } else {
                    // Empty text always disables the button.
                    nextBtn.setEnabled(false);
                }
                // Any edit hides a warning that was shown after a rejected tap.
                if (warningTxt.isShown()) warningTxt.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
