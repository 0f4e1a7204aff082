package com.dorvaren.asked.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.dto.post.NewsPostDTO;

/**
 * Base of the pager fragments. Subclasses inflate rootView in onCreateView and find their widgets
 * in it with setView. The hooks below are what the hosting screens call through this type; the
 * ones a fragment does not need do nothing.
 */
public abstract class AKBaseFragment extends Fragment {

    protected View rootView;

    /**
     * Set in onCreate, so it is still null when loadData runs before the fragment is attached.
     */
    protected Tracker tracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = ((AKApplication) getActivity().getApplication()).getDefaultTracker();
    }

    /**
     * Returns the view with this id inside rootView, cast to the caller's type. The view argument
     * is never read; it only fixes V.
     */
    protected <V extends View> V setView(V view, int id) {
        return (V) rootView.findViewById(id);
    }

    /**
     * Shrinks each tab to its title so the selected indicator is only as wide as the title.
     * externalMargin is kept before the first and after the last tab, internalMargin between tabs.
     */
    protected void wrapTabIndicatorToTitle(TabLayout tabLayout, int externalMargin, int internalMargin) {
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

    /**
     * Called when the fragment's page is selected. It may run before onCreateView.
     */
    public abstract void loadData();

    public void onRefresh() {
    }

    public void scrollTop() {
    }

    public void refresh() {
    }

    public void refreshTab(int position) {
    }

    public void setCurrentPosition(int position) {
    }

    public void asyncPost(NewsPostDTO post) {
    }

    public void myFeedAskChanged() {
    }

    public void notiRefresh() {
    }
}
