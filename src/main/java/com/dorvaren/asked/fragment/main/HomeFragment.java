/*
 * Hosts the two-page pager (news feed and community tabs) for the current member and routes clicks
 * and lifecycle events between those pages and an outer listener. Loading is lazy: loadData loads
 * the visible page at once, or only sets a flag that the first onCreateView acts on. Clicks from
 * pages are mapped to other action codes and sent through forwardClick, which looks up a missing
 * listener on demand. Action 45 instead refreshes page 0 here. Resume, pause and destroy are
 * passed to both pages, and new posts are handed to page 0.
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
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.NewsPostDTO;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.fragment.main.adapter.HomeFragmentAdapter;
import com.dorvaren.asked.view.custom.SwipeableViewPager;

public class HomeFragment extends AKBaseFragment implements ItemClickListener {

    /**
     * May be null from the factory; forwardClick then fills it from the parent fragment or the
     * activity.
     */
    private ItemClickListener itemClickListener;

    private SwipeableViewPager akViewPager;
    private HomeFragmentAdapter pagerAdapter;

    private boolean dataLoaded = false;
    private boolean isFirstLoad = true;

    private MemberDTO owner;
    private TabLayout tabs;

    public static HomeFragment getFragment(ItemClickListener itemClickListener) {
        HomeFragment instance = new HomeFragment();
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

        // Built once and reattached on later view recreations, so the same page objects keep
        // serving both tabs.
        if (pagerAdapter == null) {
            pagerAdapter = new HomeFragmentAdapter((MainActivity) getActivity(), getActivity(), this, owner, this, tracker);
        }

        akViewPager.setAdapter(pagerAdapter);
        akViewPager.setCurrentItem(0);

        // Tabs come from the adapter here; setTabIcon, which needs tabs 0 and 1, must follow.
        tabs.setupWithViewPager(akViewPager);
        tabs.setSelectedTabIndicatorColor(Color.parseColor("#" + AKApplication.getFeedColor(getContext())));
        // Handles loadData called before the view existed: that call only set dataLoaded, so the
        // current page is loaded now, once, and isFirstLoad blocks it on later recreations.
        if (isFirstLoad && dataLoaded) {
            pagerAdapter.getItem(akViewPager.getCurrentItem()).loadData();
            isFirstLoad = false;
        }
        setTabIcon();
        // Both side values are 50 dp converted to pixels for this screen's density.
        wrapTabIndicatorToTitle(tabs, Util.dpToPx(getContext(), 50), Util.dpToPx(getContext(), 50));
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
                // Each page selection triggers that page's loadData again.
                pagerAdapter.getItem(position).loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void loadData() {
        // With the view ready, the current page loads once and the flags are set; otherwise only
        // dataLoaded is set and onCreateView does the load.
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
        NewsPostDTO newsPost;
        // Page actions are remapped before forwarding: 2 becomes 49 (only with a NewsPostDTO), 4
        // becomes 47, 6 becomes 46, while 12 and 50 pass through unchanged. Other codes are
        // ignored.
        switch (action) {
            case 2:
                newsPost = null;
                // A null or non-NewsPostDTO object leaves newsPost null, so nothing is forwarded
                // for action 2.
                if (object != null && object instanceof NewsPostDTO) {
                    newsPost = (NewsPostDTO) object;
                }

                if (newsPost != null) {
                    forwardClick(newsPost, 49);
                }
                break;
            case 4:
                forwardClick(null, 47);
                break;
            case 6:
                forwardClick(null, 46);
                break;
            case 12:
                forwardClick(null, 12);
                break;
            // Handled locally: page 0 is refreshed and nothing goes to the outer listener.
            case 45:
                if (pagerAdapter != null) {
                    pagerAdapter.getItem(0).onRefresh();
                }
                break;
            case 50:
                forwardClick(null, 50);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View anchor) {

    }

    /**
     * Looks up the parent fragment first, then the activity, and caches whichever implements
     * ItemClickListener. If neither does, the click is silently dropped and the lookup repeats on
     * the next call.
     */
    private void forwardClick(CoreModel object, int action) {
        if (itemClickListener == null) {
            if (getParentFragment() instanceof ItemClickListener) {
                itemClickListener = (ItemClickListener) getParentFragment();
            } else if (getActivity() instanceof ItemClickListener) {
                itemClickListener = (ItemClickListener) getActivity();
            }
        }
        if (itemClickListener != null) {
            itemClickListener.onClick(object, action);
        }
    }

    /**
     * Assumes the adapter produced at least two tabs; each gets its own centered custom title
     * view.
     */
    private void setTabIcon() {
        TextView accumulateTab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.depth_tab_title, null);
        accumulateTab.setText(getString(R.string.newsFeedTxt));
        accumulateTab.setGravity(Gravity.CENTER);
        tabs.getTabAt(0).setCustomView(accumulateTab);

        TextView useTab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.depth_tab_title, null);
        useTab.setText(getString(R.string.communityTxt));
        useTab.setGravity(Gravity.CENTER);
        tabs.getTabAt(1).setCustomView(useTab);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pagerAdapter != null) {
            // The result goes only to the page currently shown.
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

    /**
     * New posts always go to page 0, the first tab.
     */
    public void asyncPost(final NewsPostDTO newsPost) {
        if (pagerAdapter != null) {
            pagerAdapter.getItem(0).asyncPost(newsPost);
        }
    }

    /**
     * Skips the call when the pager is already on that page.
     */
    public void setCurrentPosition(final int position) {
        if (akViewPager != null && akViewPager.getCurrentItem() != position) {
            akViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages are resumed after this fragment's own super call, and both pages are resumed
        // whichever one is visible.
        if (pagerAdapter != null) {
            pagerAdapter.getItem(0).onResume();
            pagerAdapter.getItem(1).onResume();
        }
    }

    @Override
    public void onPause() {
        // Pages pause before super.onPause, the mirror of the order used in onResume.
        if (pagerAdapter != null) {
            pagerAdapter.getItem(0).onPause();
            pagerAdapter.getItem(1).onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both pages are destroyed after this fragment, since the adapter owns them.
        if (pagerAdapter != null) {
            pagerAdapter.getItem(0).onDestroy();
            pagerAdapter.getItem(1).onDestroy();
        }
    }
}
