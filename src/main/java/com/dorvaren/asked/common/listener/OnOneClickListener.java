package com.dorvaren.asked.common.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 연속 터치를 막는 클릭 리스너. 마지막으로 받아들인 클릭 뒤 MIN_CLICK_INTERVAL 안에 온 클릭은 무시한다.
 * One instance shared by several views drops a tap on any of them within the interval.
 */
public abstract class OnOneClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    /** elapsedRealtime of the last accepted click; 0 lets the first click through. */
    private long lastClickTime = 0;

    public abstract void onClicked(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();

        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }

        lastClickTime = now;
        onClicked(v);
    }
}
