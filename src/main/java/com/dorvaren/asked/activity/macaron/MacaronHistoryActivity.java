/*
 * Shows the current member's macaron history in two tabs backed by a swipeable pager.
 * HistoryAdapter holds one accumulate fragment and one use fragment, both made once for the member
 * read in setWidget. A fragment loads its data when its page is selected, and the first page is
 * loaded directly in setWidget. setWidget must keep its order: owner is read before the adapter is
 * built, and the tabs are linked to the pager before their custom title views are set.
 */
package com.dorvaren.asked.activity.macaron;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.macaron.fragment.MyAccumulateFragment;
import com.dorvaren.asked.activity.macaron.fragment.MyUseFragment;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.view.custom.AKNavigationView;
import com.dorvaren.asked.view.custom.SwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 마카롱 내역. 적립내역(0)과 사용내역(1) 두 탭을 보여준다.
 */
public class MacaronHistoryActivity extends AKBaseActivity {

    private TabLayout tabs;

    private SwipeableViewPager pager;

    /**
     * The adapter is created only when none exists yet, so its fragments are the same instances
     * for the life of this activity.
     */
    private HistoryAdapter pagerAdapter;

    //CurrentMemberData
    private MemberDTO owner;

    //Widget
    private AKNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This name is what the screen view hit below reports.
        tracker.setScreenName("마카롱 내역");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The screen reads no intent extras; the member comes from AKApplication in setWidget.
     */
    @Override
    protected void setData(Intent intent) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.macaron_history_activity);

        // This must run before HistoryAdapter is created, because its constructor passes owner to
        // both fragments.
        owner = AKApplication.getCurrentMember();

        //Widget
        navigation = setView(navigation, R.id.navigation);
        tabs = setView(tabs, R.id.tabs);
        pager = setView(pager, R.id.pager);

        navigation.setTitleText(R.string.macaronHistoryTitleTxt);
        navigation.setTitleTxtColor("#000000");

        if (pagerAdapter == null) {
            pagerAdapter = new HistoryAdapter(getSupportFragmentManager());
        }
        pager.setAdapter(pagerAdapter);
        // 페이지 변경 리스너는 setEvent에서 등록되므로 첫 페이지는 여기서 직접 불러온다.
        pagerAdapter.getItem(0).loadData();

        tabs.setupWithViewPager(pager);
        // getFeedColor is joined after "#" to build the color string for Color.parseColor, which
        // throws IllegalArgumentException on a malformed color.
        tabs.setSelectedTabIndicatorColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));

        // setupWithViewPager가 탭을 만든 뒤에 호출해야 한다.
        setTabIcon();

        // Both margins are 40dp. The first and last tabs get 40dp on their outer side, and each
        // side between two tabs gets 20dp, so adjacent tabs are 40dp apart.
        wrapTabIndicatorToTitle(tabs, Util.dpToPx(getContext(), 40), Util.dpToPx(getContext(), 40));

        setEvent();
    }

    /**
     * getTabAt(0) and getTabAt(1) assume setupWithViewPager has already made both tabs from the
     * adapter's two pages.
     */
    private void setTabIcon() {
        TextView tab1Title = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.depth_tab_title, null);
        tab1Title.setText(getString(R.string.macaronAccumulateTabTitle));
        tab1Title.setGravity(Gravity.CENTER);
        tabs.getTabAt(0).setCustomView(tab1Title);

        TextView tab2Title = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.depth_tab_title, null);
        tab2Title.setText(getString(R.string.macaronUseTabTitle));
        tab2Title.setGravity(Gravity.CENTER);
        tabs.getTabAt(1).setCustomView(tab2Title);
    }

    private void setEvent() {

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener calls loadData on every selection, so returning to a tab loads its
                // data again.
                pagerAdapter.getItem(position).loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 두 프래그먼트는 생성자에서 한 번 만들어 재사용하므로 getItem으로 loadData를 직접 호출할 수 있다.
     */
    private class HistoryAdapter extends FragmentPagerAdapter {

        private List<AKBaseFragment> items;

        public HistoryAdapter(FragmentManager fm) {
            super(fm);

            if (items == null) items = new ArrayList<>();

            // The pager pages are the fragments in the order added here, so the tab titles set in
            // setTabIcon must follow the same order.
            items.add(MyAccumulateFragment.getFragment(owner));
            items.add(MyUseFragment.getFragment(owner));
        }

        @Override
        public AKBaseFragment getItem(int position) {
            // A position past the end returns null rather than throwing.
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }
    }

}
