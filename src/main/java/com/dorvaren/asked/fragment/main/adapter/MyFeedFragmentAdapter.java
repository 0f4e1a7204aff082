/*
 * Backs a two-page PagerAdapter. Its pages, a NewAskListView at position 0 and an AnswerListView
 * at position 1, are created once in the constructor and reused. Each stored view is both the
 * attached page and its key, matched by identity in isViewFromObject. Beyond the pager contract,
 * getItem hands callers the page objects. refresh and allRefresh forward onRefresh to one or both
 * pages, and onDestory forwards onDestroy to both.
 */
package com.dorvaren.asked.fragment.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.fragment.main.MyFeedFragment;
import com.dorvaren.asked.fragment.main.chlid.AnswerListView;
import com.dorvaren.asked.fragment.main.chlid.NewAskListView;
import com.dorvaren.asked.view.AKLayoutView;

import java.util.ArrayList;
import java.util.List;

public class MyFeedFragmentAdapter extends PagerAdapter {

    private Context context;
    private  List<AKLayoutView> items;

    public MyFeedFragmentAdapter(MainActivity mainActivity, Context context, MyFeedFragment myFeedFragment, MemberDTO memberDTO, ItemClickListener listener, Tracker mTracker) {

        if(items == null)
            items = new ArrayList<>();

        // Insertion order fixes the positions (NewAskListView is 0, AnswerListView is 1), which
        // refresh, allRefresh and onDestory depend on.
        items.add(new NewAskListView(mainActivity, myFeedFragment, memberDTO, listener, mTracker));
        items.add(new AnswerListView(mainActivity, myFeedFragment, memberDTO, listener, mTracker));

        this.context = context;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // No new view is created here: the stored instance is attached and returned as its own
        // key.
        View v = items.get(position);
        container.addView(v);
        return v;

    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return o instanceof View && o == view;
    }

    public AKLayoutView getItem(int position) {
        // A position at or past the end returns null, so with two pages getItem(2) gives null.
        return (position < items.size()) ? items.get(position) : null;
    }

    public void onDestory(){
        if(items != null){
            items.get(0).onDestroy();
            items.get(1).onDestroy();
        }
    }

    public void refresh(int position) {
        // Because getItem returns null past the end, refresh(2) does nothing, while refresh(1)
        // refreshes the AnswerListView page.
        if(getItem(position) != null) {
            getItem(position).onRefresh();
        }
    }

    public void allRefresh() {
        if(items != null) {
            // Refreshes both pages by fixed index. With the two-entry list from the constructor,
            // getItem returns a page for 0 and 1 here.
            getItem(0).onRefresh();
            getItem(1).onRefresh();
        }
    }

}
