/*
 * Offers two server buttons, and its only output is the result code: gaviaBtn returns 29814,
 * awsBtn returns 29558 and back returns 13104. Each path goes through setResultForFinish, which
 * sets the code and finishes without attaching any extras.
 */
package com.dorvaren.asked.activity.popup;

import android.content.Intent;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.PopupAnimationActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;

public class ServerSelectPopupActivity extends PopupAnimationActivity {
    @Override
    protected void setData(Intent intent) {
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.server_select_popup_activity);
        gaviaBtn = setView(gaviaBtn, R.id.gaviaBtn);
        awsBtn = setView(awsBtn, R.id.awsBtn);
        setEvent();
    }

    private MaterialRippleLayout gaviaBtn, awsBtn;

    private void setEvent() {
        gaviaBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResultForFinish(29814);
            }
        });
        awsBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResultForFinish(29558);
            }
        });

    }

    /**
     * Overridden so that dismissing the popup with back gives the caller its own 13104 code rather
     * than the default result.
     */
    @Override
    public void onBackPressed() {
        setResultForFinish(13104);
    }

    private void setResultForFinish(int requestCode) {
        setResult(requestCode);
        finish();
    }
}
