/*
 * Shows the sign-up step that offers a friend search. It reports the user's choice to the calling
 * screen as a result code and then finishes: RESULT_FIND for the find button, RESULT_SKIP for the
 * skip button and the Back key. It reads nothing from its intent.
 */
package com.dorvaren.asked.activity.signup;

import android.content.Intent;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;

public class SignupFindFriendActivity extends AKBaseActivity {
    /**
     * Custom result codes, distinct from RESULT_OK and RESULT_CANCELED; SignupEmailActivity acts
     * only on these two.
     */
    public static final int RESULT_SKIP = 21861;
    public static final int RESULT_FIND = 26263;

    //위젯
    private View skipBtn;
    private MaterialRippleLayout findBtn;

    @Override
    protected void setData(Intent intent) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.signup_find_friend_activity);
        skipBtn = setView(skipBtn, R.id.skipBtn);
        findBtn = setView(findBtn, R.id.findBtn);

        setEvent();
    }

    private void setEvent() {
        skipBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResult(RESULT_SKIP);
                finish();
            }
        });

        findBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResult(RESULT_FIND);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_SKIP instead of the default cancel, so the caller still moves on to
        // MainActivity.
        setResult(RESULT_SKIP);
        finish();
    }
}
