/*
 * Edits the member's profile introduction text, keeping it to at most 100 characters and 10 lines.
 * The save button is enabled only while the text differs from the stored mention, which
 * checkSaveValidation decides and which is re-checked on every edit. Saving sends id, signinId and
 * mention to modifyMember; when a member comes back it is stored in AKApplication, result code 11
 * is set and the screen closes. Pressing back with changes pending opens a confirmation dialog,
 * and its result in onActivityResult either saves or discards by finishing.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MentionModifyActivity extends AKBaseActivity {

    /**
     * Request code for the unsaved-changes dialog, matched in onActivityResult.
     */
    private final int REQ_PROFILE_MODIFY_CHECK = 39185;
    private View backView;
    private AKNavigationView navigation;
    private TextView countTxt;
    private EditText inputMention;

    private MemberDTO owner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("프로필 소개 메세지 수정");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent intent) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.mention_modify_activity);

        owner = AKApplication.getCurrentMember();

        backView = setView(backView, R.id.backView);

        navigation = setView(navigation, R.id.navigation);
        countTxt = setView(countTxt, R.id.countTxt);

        inputMention = setView(inputMention, R.id.inputMention);

        navigation.setTitleTxtColor("#000000");
        navigation.setSaveBtnEnable(false);

        // Preloads the existing mention with the cursor at the end and the counter set to its
        // length.
        if (StringUtil.notEmpty(owner.getMention())) {
            inputMention.setText(owner.getMention());
            inputMention.setSelection(inputMention.length());
            countTxt.setText(getString(R.string.profileMentionCount, String.valueOf(inputMention.length())));
        } else {
            countTxt.setText(getString(R.string.profileMentionCount, String.valueOf(0)));
        }

        setEvent();
    }

    private void setEvent() {
        // Touching the background hides the keyboard. Returning false leaves the touch unconsumed.
        backView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMention.isFocusable()) {
                    imm.hideSoftInputFromWindow(inputMention.getWindowToken(), 0);
                }
                return false;
            }
        });

        inputMention.addTextChangedListener(new TextWatcher() {
            // Snapshot taken before each edit so afterTextChanged can roll back an edit that adds
            // too many lines.
            String previousString = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countTxt.setText(getString(R.string.profileMentionCount, String.valueOf(s.length())));

                // Compared on every keystroke, so typing back the original text disables save
                // again.
                if (checkSaveValidation()) {
                    navigation.setSaveBtnEnable(true);
                } else {
                    navigation.setSaveBtnEnable(false);
                }

                if (s.length() > 0) {
                    // Text over 100 characters is cut to the first 100, for example a paste
                    // reaching 105. The setText re-enters this watcher with length 100, which does
                    // not truncate again.
                    if (s.length() > 100) {
                        inputMention.setText(s.toString().substring(0, 100));
                        inputMention.setSelection(100);
                        AKToast.show(getString(R.string.mentionInputMaxLengthWarningTxt));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An edit that reaches 11 lines restores the snapshot, so the text keeps at most
                // 10 lines. setText here also re-enters the watcher.
                if (inputMention.getLineCount() >= 11) {
                    inputMention.setText(previousString);
                    inputMention.setSelection(inputMention.length());
                    AKToast.show(getString(R.string.mentionInputMaxLineWarningTxt));
                }
            }
        });

        navigation.setOnBackClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });

        navigation.setOnSaveClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                saveMention();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PROFILE_MODIFY_CHECK) {
            // Result code 29814 from the dialog saves. Any other result closes the screen without
            // saving.
            if (resultCode == 29814) {
                saveMention();
            } else {
                finish();
            }
        }
    }

    private void saveMention() { //프로필 메세지 수정
        // Hides the keyboard before the request is built.
        if (SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView())) {
            SoftKeyManager.hideSoftKey(MentionModifyActivity.this);
        }

        String mention = inputMention.getText().toString();
        // When the text equals the stored mention, no request is sent.
        if (checkSaveValidation()) {
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("id", owner.getId());
            requestMap.put("signinId", owner.getSigninId());
            requestMap.put("mention", mention);

            Call<RetroResponse<MemberDTO>> request = MemberManager.api(MentionModifyActivity.this).modifyMember(requestMap);
            request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, MentionModifyActivity.this, true) {
                @Override
                public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                    MemberDTO memberDTO = response.body().getResult();
                    if (memberDTO != null) {
                        owner = memberDTO;
                        AKApplication.setCurrentMember(owner);
                        // Code 11 goes back to the caller as the result.
                        notifyMemberChanged(11);
                        UIHandler.postUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AKToast.show(getString(R.string.profileModifyCompleteMsg));
                            }
                        });
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<MemberDTO>> call, Throwable t) {
                    super.onFinalFailure(call, t);
                }

                @Override
                public void onAKFailure(AKException e) {
                    // Shows the server's error message when it has one, in place of the default
                    // handling.
                    if (e != null && StringUtil.notEmpty(e.getMessage())) {
                        AKToast.show(e.getMessage());
                    }
                }

                @Override
                public void onLoadComplete() {
                    super.onLoadComplete();
                }
            });
        }
    }

    /**
     * Sets the given result code and closes, so the caller learns the member changed.
     */
    public void notifyMemberChanged(int code) {
        setResult(code);
        finish();
    }

    private boolean checkSaveValidation() {
        String mention = inputMention.getText().toString();
        // A null or empty stored mention is replaced with "" on owner so the equals check cannot
        // fail. An empty input then counts as unchanged.
        if (StringUtil.isEmpty(owner.getMention())) {
            owner.setMention("");
        }

        if (owner.getMention().equals(mention)) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The dialog only appears when there are unsaved changes; otherwise back behaves normally.
        if (checkSaveValidation()) {
            Intent intent = new Intent(this, AKDialogActivity.class);
            intent.putExtra("txtContent", getString(R.string.profileModifyCheckTxt));
            intent.putExtra("btnNegative", getString(R.string.btnCancel));
            intent.putExtra("btnPositive", getString(R.string.btnConfirm));
            startActivityForResult(intent, REQ_PROFILE_MODIFY_CHECK);
        } else {
            super.onBackPressed();
        }
    }
}
