package com.dorvaren.asked.activity;

import android.os.Bundle;

/**
 * Base of the popup screens: they fade in when opened and fade out when finished.
 */
public abstract class PopupAnimationActivity extends AKBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
