/*
 * Hosts a tabbed pager for the current member and hands every user or host request down to the
 * adapter's page fragments. A single adapter is kept across view recreations. Loading is lazy:
 * loadData either loads the visible page at once or, if the view is not built yet, only sets a
 * flag that onCreateView then acts on. Selecting a page, activity results, scroll-to-top and
 * refresh all go to the pages, while click action 45 is passed up to the listener given to the
 * factory.
 */
package com.dorvaren.asked.fragment.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.fragment.main.adapter.FriendFragmentAdapter;
import com.dorvaren.asked.view.custom.SwipeableViewPager;

public class FriendFragment extends AKBaseFragment implements ItemClickListener {

    /**
     * Outer listener set by the factory; when it is null, action 45 clicks are dropped.
     */
    private ItemClickListener itemClickListener;

    private SwipeableViewPager akViewPager;
    private FriendFragmentAdapter pagerAdapter;

    private boolean dataLoaded = false;
    private boolean isFirstLoad = true;

    private MemberDTO owner;
    private TabLayout tabs;

    /**
     * The listener is stored straight into a field, not into the arguments bundle.
     */
    public static FriendFragment getFragment(ItemClickListener itemClickListener) {
        FriendFragment instance = new FriendFragment();
        instance.itemClickListener = itemClickListener;
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_fragment, null);

        owner = AKApplication.getCurrentMember();
        tabs = setView(tabs, R.id.tabs);
        akViewPager = setView(akViewPager, R.id.akViewPager);

        // The adapter is built only on the first view creation; later recreations reattach the
        // same adapter, so the same page objects are reused.
        if (pagerAdapter == null) {
            pagerAdapter = new FriendFragmentAdapter((MainActivity) getActivity(), this, owner, this, tracker);
        }

        akViewPager.setAdapter(pagerAdapter);
        akViewPager.setCurrentItem(0);

        // The tabs are created from the adapter here, so setTabIcon must run after this call or
        // getTabAt would find no tab.
        tabs.setupWithViewPager(akViewPager);
        tabs.setSelectedTabIndicatorColor(Color.parseColor("#" + AKApplication.getFollowColor(getContext())));
        // Covers loadData arriving before the view existed: that call finds pagerAdapter null and
        // only sets dataLoaded to true, so this first onCreateView loads the current page and
        // clears isFirstLoad so that later recreations skip it.
        if (isFirstLoad && dataLoaded) {
            pagerAdapter.getItem(akViewPager.getCurrentItem()).loadData();
            isFirstLoad = false;
        }
        setTabIcon();
        wrapTabIndicatorToTitle(tabs, 10, 10);
        setEvent();

        return rootView;
    }

    private void setEvent() {
        akViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every selection calls loadData on that page, not only the first visit.
                pagerAdapter.getItem(position).loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void loadData() {
        // The first call with the view ready loads the current page and marks both flags. If the
        // view is not built yet, only dataLoaded is set and onCreateView does the load. Any later
        // call just keeps dataLoaded true.
        if (pagerAdapter != null && akViewPager != null && !dataLoaded) {
            pagerAdapter.getItem(akViewPager.getCurrentItem()).loadData();
            dataLoaded = true;
            isFirstLoad = false;
        } else {
            dataLoaded = true;
        }
    }

    @Override
    public void onClick(CoreModel object, int action) {
        // Only action 45 goes upward, and its model is replaced by null; all other page actions
        // end here.
        switch (action) {
            case 45:
                if (itemClickListener != null) {
                    itemClickListener.onClick(null, 45);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View anchor) {

    }

    private void setTabIcon() {
        // Replaces the first tab's title with a centered custom text view.
        TextView accumulateTab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.depth_tab_title, null);
        accumulateTab.setText(getString(R.string.followingTxt));
        accumulateTab.setGravity(Gravity.CENTER);
        tabs.getTabAt(0).setCustomView(accumulateTab);

    }

    /**
     * Only the page now shown receives the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pagerAdapter != null) {
            pagerAdapter.getItem(akViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Scrolls the current page to the top.
     */
    public void scrollTop() {
        if (akViewPager != null) {
            pagerAdapter.getItem(akViewPager.getCurrentItem()).scrollTop();
        }
    }

    public void refreshTab(final int position) {
        if (pagerAdapter != null) {
            pagerAdapter.getItem(position).onRefresh();
        }
    }

}
