/*
 * Backs a two-page PagerAdapter. Its pages, a NewsListView at position 0 and a QnaListView at
 * position 1, are built once in the constructor and kept for the adapter's lifetime.
 * instantiateItem attaches the stored view and returns it as its own key, which isViewFromObject
 * matches by identity. getItem exposes the pages to callers, and onDestory tears both down.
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
import com.dorvaren.asked.fragment.main.HomeFragment;
import com.dorvaren.asked.fragment.main.chlid.NewsListView;
import com.dorvaren.asked.fragment.main.chlid.QnaListView;
import com.dorvaren.asked.view.AKLayoutView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentAdapter extends PagerAdapter {

    private Context context;
    private  List<AKLayoutView> items;

    public HomeFragmentAdapter(MainActivity mainActivity, Context context, HomeFragment homeFragment, MemberDTO memberDTO, ItemClickListener listener, Tracker mTracker) {

        if(items == null)
            items = new ArrayList<>();

        // Insertion order fixes the page positions (NewsListView is 0, QnaListView is 1), and
        // getItem and onDestory rely on that order.
        items.add(new NewsListView(mainActivity, homeFragment, memberDTO, listener, mTracker));
        items.add(new QnaListView(mainActivity, homeFragment, memberDTO, listener, mTracker));

        this.context = context;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The same prebuilt view instance is attached each time and doubles as the key returned to
        // the pager.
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
        // Matches by identity because instantiateItem returns the view itself as the key.
        return o instanceof View && o == view;
    }

    public AKLayoutView getItem(int position) {
        // With two pages, positions 0 and 1 return a page, while 2 or more return null.
        return (position < items.size()) ? items.get(position) : null;
    }

    public void onDestory(){
        if(items != null){
            // Tears down both pages by fixed index, which relies on the two-entry list built in
            // the constructor.
            items.get(0).onDestroy();
            items.get(1).onDestroy();
        }
    }

}
