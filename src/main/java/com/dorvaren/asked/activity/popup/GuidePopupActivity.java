/*
 * Shows a one-time guide overlay on a dimmed background. A tap anywhere on the layout, or the back
 * key, records through AKApplication.setGuideView that the guide was seen and closes the screen
 * without setting a result.
 */
package com.dorvaren.asked.activity.popup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.PopupAnimationActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;

public class GuidePopupActivity extends PopupAnimationActivity {
    private View totalArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ARGB literal gives a mostly opaque black so the guide stands out over the screen
        // beneath.
        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#d9000000"));
    }

    @Override
    protected void setData(Intent data) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.guide_popup_activity);

        totalArea = setView(totalArea, R.id.totalArea);

        setEvent();
    }

    private void setEvent() {
        // Sets the flag before finishing so it is stored even though the activity ends right
        // after.
        totalArea.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                AKApplication.setGuideView(GuidePopupActivity.this, true);
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        AKApplication.setGuideView(this, true);
        finish();
    }
}
