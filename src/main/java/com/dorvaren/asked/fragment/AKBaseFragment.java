package com.dorvaren.asked.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.activity.AKBaseActivity;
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

    /** As AKBaseActivity.wrapTabIndicatorToTitle. */
    protected void wrapTabIndicatorToTitle(TabLayout tabLayout, int externalMargin, int internalMargin) {
        AKBaseActivity.wrapTabIndicatorToTitle(tabLayout, externalMargin, internalMargin);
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
