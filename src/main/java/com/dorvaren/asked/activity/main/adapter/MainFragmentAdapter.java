/*
 * Pager adapter that serves three fixed pages in this order: friend, home and my-feed fragments,
 * each created once in the constructor with the shared click listener.
 */
package com.dorvaren.asked.activity.main.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.fragment.main.FriendFragment;
import com.dorvaren.asked.fragment.main.HomeFragment;
import com.dorvaren.asked.fragment.main.MyFeedFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {

    private List<AKBaseFragment> items;

    public MainFragmentAdapter(FragmentManager fm, ItemClickListener itemClickListener) {
        super(fm);

        if(this.items == null) this.items = new ArrayList<>();
        this.items.add(FriendFragment.getFragment(itemClickListener));
        this.items.add(HomeFragment.getFragment(itemClickListener));
        this.items.add(MyFeedFragment.getFragment(itemClickListener));
    }

    @Override
    public AKBaseFragment getItem(int position) {
        // Positions at or beyond the list size return null instead of throwing.
        return position < this.items.size() ? this.items.get(position) : null;
    }

    @Override
    public int getCount() {
        // After construction this is 3, since the constructor fills the list and nothing here
        // changes it later.
        return this.items != null ? items.size() : 0;
    }
}
