/*
 * Backs a one-page PagerAdapter whose only page is a FollowListView, built once in the constructor
 * from the activity, fragment, member, click listener and tracker and then reused. The stored view
 * serves as both the page that gets attached and its own key. onDestory passes teardown on to that
 * page.
 */
package com.dorvaren.asked.fragment.main.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.fragment.main.FriendFragment;
import com.dorvaren.asked.fragment.main.chlid.FollowListView;
import com.dorvaren.asked.view.AKLayoutView;

import java.util.ArrayList;
import java.util.List;

public class FriendFragmentAdapter extends PagerAdapter {

    private  List<AKLayoutView> items;

    public FriendFragmentAdapter(MainActivity mainActivity, FriendFragment friendFragment, MemberDTO memberDTO, ItemClickListener listener, Tracker mTracker) {

        if(items == null)
            items = new ArrayList<>();

        // The list holds exactly this one page, so index 0 is the only valid position.
        items.add(new FollowListView(mainActivity, friendFragment, memberDTO, listener, mTracker));

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same prebuilt view is attached on every call and returned as the page key, so
        // nothing is inflated here.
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
        // The keys are the views themselves, so a page matches only its own instance by identity.
        return o instanceof View && o == view;
    }

    public AKLayoutView getItem(int position) {
        // A position at or past the end returns null rather than throwing: position 1 gives null
        // with one page.
        return (position < items.size()) ? items.get(position) : null;
    }

    public void onDestory(){
        if(items != null){
            items.get(0).onDestroy();
        }
    }

}
