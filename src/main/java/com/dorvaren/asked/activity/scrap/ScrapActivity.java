/*
 * Shows a two-page tab screen of saved items: a news page at index 0 and a Q&A page at index 1. It
 * opens on the Q&A page when the launching intent has isQna set to true. Pages load lazily:
 * setWidget calls loadData on the start page once, and after that each page selection calls
 * loadData on the page just shown. Both fragments get this activity as their ItemClickListener, so
 * their actions come back through onClick. onClick then either finishes with a result code or
 * records a result intent that carries the modify flags and the latest sync model.
 */
package com.dorvaren.asked.activity.scrap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.scrap.fragment.NewsScrapFragment;
import com.dorvaren.asked.activity.scrap.fragment.QnaScrapFragment;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.view.custom.AKNavigationView;
import com.dorvaren.asked.view.custom.SwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class ScrapActivity extends AKBaseActivity implements ItemClickListener{

    /**
     * Stays false unless the intent asks for it, so the default start page is the news page.
     */
    private boolean isQna = false;
    /**
     * Set by the fragments through setQnaModify and setNewsModify, and copied unchanged into every
     * result intent built by notifyScrapChanged.
     */
    private boolean isQnaModify = false;
    private boolean isNewsModify = false;
    private TabLayout tabs;

    private SwipeableViewPager pager;

    private ScrapAdapter pagerAdapter;

    //CurrentMemberData
    private MemberDTO owner;

    //Widget
    private AKNavigationView navigation;
    private View backBg;
    /**
     * The last MainSyncModel delivered with action 7 or 54; a later call without one keeps this
     * value.
     */
    private MainSyncModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Google Analytics 에서 보여질 view의 이름 설정
        tracker.setScreenName("보관함");
        // Google Analytics 에서 보여질 화면 조회 전송
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent intent) {
        if(intent != null){
            // setWidget reads isQna to choose the start page, so this must run before setWidget.
            isQna = intent.getBooleanExtra("isQna", false);
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.scrap_activity);

        // Must be set before the adapter is built below, because the ScrapAdapter constructor
        // hands owner to both fragments.
        owner = AKApplication.getCurrentMember();

        //Widget
        navigation = setView(navigation, R.id.navigation);
        backBg = setView(backBg, R.id.backBg);
        tabs = setView(tabs, R.id.tabs);
        pager = setView(pager, R.id.pager);

        // The adapter is built only once, so the same two fragment instances survive a repeated
        // setWidget call.
        if(pagerAdapter == null){
            pagerAdapter = new ScrapAdapter(getSupportFragmentManager());
        }
        pager.setAdapter(pagerAdapter);
        // The start index follows adapter order: isQna true gives 1, the Q&A fragment; false gives
        // 0, the news fragment.
        int currentPosition = 0;
        if(isQna){
            currentPosition = 1;
        }
        pager.setCurrentItem(currentPosition);
        // Called directly because the page listener is only added later in setEvent, so
        // setCurrentItem above triggers no load. getItem returns the stored instance, so this is
        // the fragment the pager will show.
        pagerAdapter.getItem(currentPosition).loadData();

        // The feed color is expected as hex digits without '#'; Color.parseColor throws
        // IllegalArgumentException for anything it cannot parse.
        navigation.setBackGroundColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));

        // Tabs are built from the adapter's two pages. setTabIcon below depends on them existing,
        // and getPageTitle is not overridden, so the custom views supply the titles.
        tabs.setupWithViewPager(pager);
        tabs.setSelectedTabIndicatorColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));
        backBg.setBackgroundColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));

        setTabIcon();

        wrapTabIndicatorToTitle(tabs, Util.dpToPx(getContext(), 40), Util.dpToPx(getContext(), 40));

        // Registered after the start page is set, so the initial selection does not trigger a
        // second loadData.
        setEvent();
    }

    /**
     * Replaces the views of tab 0 and tab 1 with inflated title texts. The order news then Q&A
     * must match the order of the adapter's list.
     */
    private void setTabIcon(){
        TextView tab1Title = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.depth_tab_title, null);
        tab1Title.setText(getString(R.string.newsScrapTabTitle));
        tab1Title.setGravity(Gravity.CENTER);
        tabs.getTabAt(0).setCustomView(tab1Title);

        TextView tab2Title = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.depth_tab_title, null);
        tab2Title.setText(getString(R.string.qnaScrapTabTitle));
        tab2Title.setGravity(Gravity.CENTER);
        tabs.getTabAt(1).setCustomView(tab2Title);
    }

    private void setEvent(){

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every selection, including a return to a page already shown; each
                // fragment decides whether to reload.
                pagerAdapter.getItem(position).loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(CoreModel object, int action) {
        switch (action){
            // Codes 52 and 53 close the screen and pass the same number back as the result code;
            // the Q&A fragment's empty-state button sends 52.
            case 52:
                setResult(52);
                finish();
                break;
            case 53:
                setResult(53);
                finish();
                break;
            // Code 12 (a tap on my own answer's profile) closes the screen back to my feed.
            case 12:
                finish();
                break;
            // Codes 7 (a report) and 54 keep the screen open. A null or non-MainSyncModel object
            // leaves the previously stored model in place.
            case 7:
            case 54:
                if(object != null && object instanceof MainSyncModel){
                    model = (MainSyncModel) object;
                }
                // Only records the result; the screen stays open and each later call replaces the
                // earlier result.
                notifyScrapChanged();
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {

    }

    public void setQnaModify(boolean isModify){
        isQnaModify = isModify;
    }
    public void setNewsModify(boolean isModify){
        isNewsModify = isModify;
    }

    /**
     * Builds the result sent back with code 54. The "sync" extra is added only once a model has
     * been received.
     */
    private void notifyScrapChanged(){
        Intent intent = new Intent();
        intent.putExtra("isQnaModify", isQnaModify);
        intent.putExtra("isNewsModify", isNewsModify);
        if(model != null){
            intent.putExtra("sync", model);
        }
        setResult(54, intent);
    }

    /**
     * Holds a fixed list of two fragments created in the constructor, with news at index 0 and Q&A
     * at index 1.
     */
    private class ScrapAdapter extends FragmentPagerAdapter{

        private List<AKBaseFragment> items;

        public ScrapAdapter(FragmentManager fm) {
            super(fm);

            if(items == null) items = new ArrayList<>();

            items.add(NewsScrapFragment.getFragment(owner, ScrapActivity.this));
            items.add(QnaScrapFragment.getFragment(owner, ScrapActivity.this));
        }

        @Override
        public AKBaseFragment getItem(int position) {
            // Returns the stored instance rather than a new one, so loadData calls reach the same
            // fragment the pager displays.
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }
    }

}
