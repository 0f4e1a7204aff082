package com.dorvaren.asked.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.common.util.AKToast;

/**
 * Base of every screen. onCreate takes the analytics tracker from AKApplication, then calls
 * setData with the launching intent and setWidget, in that order, so setWidget can use what
 * setData read.
 */
public abstract class AKBaseActivity extends AppCompatActivity {

    protected Tracker tracker;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((AKApplication) getApplication()).getDefaultTracker();

        setData(getIntent());
        setWidget();
    }

    /**
     * Reads the launching intent. Runs before setWidget.
     */
    protected abstract void setData(Intent intent);

    /**
     * Sets the content view and finds the widgets.
     */
    protected abstract void setWidget();

    /**
     * Returns the view with this id, cast to the caller's type. The view argument is never read;
     * it only fixes V.
     */
    protected <V extends View> V setView(V view, int id) {
        return (V) findViewById(id);
    }

    public Context getContext() {
        return this;
    }

    /**
     * Runs the task on the UI thread, from any thread.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    protected void showToast(String message, int duration, int gravity) {
        AKToast.show(this, message, duration, gravity);
    }

    /**
     * Shrinks each tab to its title so the selected indicator is only as wide as the title.
     * externalMargin is kept before the first and after the last tab, internalMargin between tabs.
     */
    public static void wrapTabIndicatorToTitle(TabLayout tabLayout, int externalMargin, int internalMargin) {
        View tabStrip = tabLayout.getChildAt(0);
        if (!(tabStrip instanceof ViewGroup)) {
            return;
        }
        ViewGroup tabs = (ViewGroup) tabStrip;
        int count = tabs.getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = tabs.getChildAt(i);
            tab.setMinimumWidth(0);
            tab.setPadding(0, tab.getPaddingTop(), 0, tab.getPaddingBottom());
            if (tab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                params.leftMargin = i == 0 ? externalMargin : internalMargin / 2;
                params.rightMargin = i == count - 1 ? externalMargin : internalMargin / 2;
                tab.setLayoutParams(params);
            }
        }
        tabLayout.requestLayout();
    }
}
