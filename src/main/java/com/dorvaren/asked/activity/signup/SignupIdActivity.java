/*
 * Collects the sign-in ID as the first signup step. A watcher enables the next button once the
 * trimmed text is longer than two characters, and a tap asks the server through MemberManager
 * whether the ID can be used. On a true result the ID is written into the member shared through
 * AKApplication, and SignupPwActivity is started with the isAccount and isFacebook flags passed on
 * unchanged. A flagged AKException shows its message in the warning text with a swing animation,
 * and any later edit hides it again. Leaving this screen by its back button or by system back
 * clears AKApplication's data.
 */
package com.dorvaren.asked.activity.signup;

import android.animation.Animator;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;

import retrofit2.Call;
import retrofit2.Response;

public class SignupIdActivity extends AKBaseActivity {
    private View backBtn;
    private MaterialRippleLayout nextBtn;
    private EditText inputId;
    private TextView warningTxt;

    /**
     * These flags come from the launching intent and are forwarded to each following signup
     * screen. They stay false when the intent has no such extra.
     */
    private boolean isAccount = false;
    private boolean isFacebook = false;

    @Override
    protected void setData(Intent data) {
        if (data != null) {
            // The current field values serve as defaults, so a missing extra leaves the flag
            // false.
            isAccount = data.getBooleanExtra("isAccount", isAccount);
            isFacebook = data.getBooleanExtra("isFacebook", isFacebook);
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.signup_id_activity);

        backBtn = setView(backBtn, R.id.backBtn);
        nextBtn = setView(nextBtn, R.id.nextBtn);
        inputId = setView(inputId, R.id.inputId);
        warningTxt = setView(warningTxt, R.id.warningTxt);
        // The button starts disabled because the field is empty, and only the text watcher enables
        // it.
        nextBtn.setEnabled(false);
        setEvent();
    }

    private void setEvent() {
        backBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Going back from this first step discards AKApplication's data before closing,
                // while the later steps only finish.
                AKApplication.clearData();
                finish();
            }
        });
        inputId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text must be longer than two characters after trimming: "abc" enables the
                // button, while " ab " trims to "ab" (length 2) and keeps it disabled.
                if (s.toString().trim().length() > 2) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
                // Any edit hides a warning that was shown, so the warning never describes text
                // that has since changed.
                if (warningTxt.isShown()) warningTxt.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nextBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // The untrimmed text is sent, so surrounding spaces reach the server check as
                // typed.
                final String signupId = inputId.getText().toString();
                if (StringUtil.isEmpty(signupId)) return;

                // The request runs asynchronously, and everything below runs inside the
                // RetryableCallback once it completes.
                Call<RetroResponse<Boolean>> request = MemberManager.api(SignupIdActivity.this).signinCheckId(signupId);
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, SignupIdActivity.this, 0) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                        // A false result does nothing here and leaves the user on this screen to
                        // try another ID.
                        boolean isCheck = response.body().getResult();
                        if (isCheck) {
                            MemberDTO owner = AKApplication.getCurrentMember();
                            // The shared member is created on first use, because the later steps
                            // skip their work when there is no current member.
                            if (owner == null) owner = new MemberDTO();
                            owner.setSigninId(signupId);
                            AKApplication.setCurrentMember(owner);
                            Intent accountIntent = new Intent(SignupIdActivity.this, SignupPwActivity.class);
                            accountIntent.putExtra("isFacebook", isFacebook);
                            accountIntent.putExtra("isAccount", isAccount);
                            startActivity(accountIntent);
                        }
                    }

                    @Override
                    public void onFinalFailure(Call<RetroResponse<Boolean>> call, Throwable t) {

                    }

                    @Override
                    public void onAKFailure(AKException e) {
                        // Only errors for which isAskedError is true are shown, and the server's
                        // message becomes the warning text; other failures leave the screen
                        // unchanged.
                        if (e.isAskedError()) {
                            warningTxt.setText(e.getMessage());
                            // The animation is posted through UIHandler, and the warning becomes
                            // visible at the moment the swing starts.
                            UIHandler.postUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    YoYo.with(Techniques.Swing).duration(1000).onStart(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            warningTxt.setVisibility(View.VISIBLE);
                                        }
                                    }).playOn(warningTxt);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // System back behaves like the back button: it clears AKApplication's data and closes the
        // screen.
        AKApplication.clearData();
        finish();
    }
}
