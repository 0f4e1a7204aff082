/*
 * Runs the app's main screen: a three-page pager (pages 0, 1, 2) with matching tabs, plus a side
 * drawer showing the signed-in member's profile, point count, saved-account switcher and settings
 * entries. setData reads the launch intent, logging in again after an account switch or opening a
 * notification's detail. setWidget binds views, starts on page 1, attaches the scroll-driven
 * animations and click handlers, and registers a receiver for new-alarm broadcasts. Child-screen
 * results in onActivityResult and action codes in onClick mostly refresh or select pages through
 * adapter.getItem(index), or restart from the splash screen. owner mirrors
 * AKApplication.getCurrentMember(), and the static customData link is consumed once by
 * AfterLaunchRunnable after onResume.
 */
package com.dorvaren.asked.activity.main;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.Utils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.igaworks.IgawCommon;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AskIntroActivity;
import com.dorvaren.asked.R;
import com.dorvaren.asked.SplashActivity;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.friend.FacebookFriendActivity;
import com.dorvaren.asked.activity.macaron.MacaronHistoryActivity;
import com.dorvaren.asked.activity.main.adapter.AccountAdapter;
import com.dorvaren.asked.activity.main.adapter.MainFragmentAdapter;
import com.dorvaren.asked.activity.notification.NotificationActivity;
import com.dorvaren.asked.activity.popup.GuidePopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.search.SearchActivity;
import com.dorvaren.asked.activity.setting.AccountAddInfoActivity;
import com.dorvaren.asked.activity.setting.AccountSettingActivity;
import com.dorvaren.asked.activity.setting.InformationActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.activity.setting.ProfileModifyActivity;
import com.dorvaren.asked.activity.setting.QnaManagerActivity;
import com.dorvaren.asked.activity.setting.ThemeActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKPreferences;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.LoginResultDTO;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.notification.NotificationDTO;
import com.dorvaren.asked.dto.post.NewsPostDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.NotificationsManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.notification.handler.AKNotificationManager;
import com.dorvaren.asked.notification.handler.NotificationHandler;
import com.nightonke.wowoviewpager.Animation.ViewAnimation;
import com.nightonke.wowoviewpager.Animation.WoWoAlphaAnimation;
import com.nightonke.wowoviewpager.Animation.WoWoBackgroundColorAnimation;
import com.nightonke.wowoviewpager.Animation.WoWoScaleAnimation;
import com.nightonke.wowoviewpager.Enum.Chameleon;
import com.nightonke.wowoviewpager.WoWoViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends AKBaseActivity implements ItemClickListener{

    /**
     * Request codes used only to tell results apart in onActivityResult; a new screen needs a
     * value that differs from all eight.
     */
    private final int REQ_MOVE_FACEBOOK_FRIEND          = 5703;
    private final int REQ_MOVE_SEARCH                   = 25749;
    private final int REQ_MOVE_NOTIFICATION_HISTORY     = 26772;
    private final int REQ_MOVE_ACCOUNT_SETTING          = 8773;
    private final int REQ_MOVE_QNA_SETTING              = 8775;
    private final int REQ_MOVE_PROFILE_MODIFY           = 32919;
    private final int REQ_MOVE_INFORMATION              = 30353;
    private final int REQ_MOVE_THEME_CHANGE             = 18692;

    private View backColor;

    private View settingBtn;
    private View alarmBtn;
    private View alarmNew;

    private ImageView profileImg;

    private TextView mainTitle;

    private View searchArea;

    private ImageView searchIcon;

    private WoWoViewPager pager;
    private MainFragmentAdapter adapter;

    private View friendTab;
    private View feedTab;
    private View myTab;

    private TextView tab1;
    private TextView tab2;
    private TextView tab3;

    private View tab1Dot;
    private View tab2Dot;
    private View tab3Dot;

    /**
     * Account picked in the drawer list (action 20); kept in a field so the asynchronous logout
     * callback can still reach it.
     */
    private MemberDTO account;
    /**
     * Member shown on this screen. It is reloaded from AKApplication in initFixingUI and
     * initVariableUI and replaced by the login response in setData.
     */
    public MemberDTO owner;
    /**
     * Both flags come from intent extras in setData; isSignup forces the alarm dot on, and
     * isAccount triggers a fresh login for the current member.
     */
    public boolean isSignup = false;
    public boolean isAccount = false;

    private AKReceiver receiver;

    private DrawerLayout drawer_layout;
    private NavigationView drawer;
    private View drawerBg;

    private View drawerProfileArea;
    private ImageView drawerProfileImg;
    private View expandBtn;
    private View expandArrow;

    private TextView drawerUserName;
    private TextView drawerUserAddr;

    private MaterialRippleLayout chargeBtn;
    private MaterialRippleLayout myMacaronBtn;

    private TextView myMacaronCount;

    private ExpandableLinearLayout drawerAccountArea;
    private ImageView selProfileImg;
    private TextView selName;
    private RecyclerView drawerAccountList;
    private MaterialRippleLayout drawerAccountAddBtn;

    private MaterialRippleLayout drawerThemeBtn;

    private MaterialRippleLayout drawerProfileSettingBtn;
    private MaterialRippleLayout drawerAccountSettingBtn;
    private MaterialRippleLayout drawerQnaBtn;
    private MaterialRippleLayout drawerServiceBtn;

    private AccountAdapter accountAdapter;

    private ProgressDialog progressDialog;

    /**
     * Image path last loaded into the three profile views; initVariableUI compares against it so
     * an unchanged path is not fetched again on every resume.
     */
    private String profilePath              = "";

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means no such
     * press yet.
     */
    private long backPressedTime            = 0;
    /**
     * Static, so a link set through setCustomData before this screen exists is still seen; every
     * path that acts on the link sets it back to null so it runs once.
     */
    private static Uri customData           = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mobile ads SDK is initialised with the app id from resources each time the activity
        // is created.
        MobileAds.initialize(this, getString(R.string.adMob_app_id));
    }

    @Override
    protected void setData(final Intent intent) {
        // Missing extras default to false, so a plain launch takes neither the account path nor
        // the signup path.
        isSignup = intent.getBooleanExtra("isSignup", false);
        isAccount = intent.getBooleanExtra("isAccount", false);
        // Account-switch path: the chosen member is already current on the application, so its
        // stored id and password are put in place and a login request is sent with them.
        if(isAccount) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            owner = AKApplication.getCurrentMember();
            if (owner != null) {
                AKApplication.setCertificationId(owner.getId());
                AKApplication.setCertificationPw(owner.getSigninPw());

                // The login result replaces owner and the stored credentials, so later calls use
                // whatever the server returns rather than the locally saved values.
                Call<RetroResponse<LoginResultDTO>> request = MemberManager.api(this).processLogin(owner.getSigninId(), owner.getSigninPw());
                request.enqueue(new RetryableCallback<RetroResponse<LoginResultDTO>>(request, this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<LoginResultDTO>> call, final Response<RetroResponse<LoginResultDTO>> response) {
                        LoginResultDTO loginResultDTO = response.body().getResult();
                        AKApplication.setCertificationId(loginResultDTO.getDto().getId());
                        AKApplication.setCertificationPw(loginResultDTO.getDto().getSigninPw());
                        owner = loginResultDTO.getDto();
                        AKApplication.setCurrentMember(owner);
                        //디바이스에 최신 멤버 정보로 새팅
                        ArrayList<MemberDTO> members = Util.getAccountMembers(MainActivity.this);
                        // Entries are matched with MemberDTO.equals and overwritten in place; when
                        // nothing matches, the list is written back unchanged and no entry is
                        // added.
                        if(AKApplication.getCurrentMember() != null)  {
                            for(int i = 0; i < members.size(); i++) {
                                MemberDTO member = members.get(i);
                                if(member.equals(owner)) {
                                    members.set(i, owner);
                                }
                            }
                        }
                        Util.setAccountMembers(members, MainActivity.this);
                    }
                    @Override
                    public void onFinalFailure(Call<RetroResponse<LoginResultDTO>> call, Throwable t) {
                        // When login finally fails, the account is dropped from the device list,
                        // every activity in this task affinity is finished, and the intro screen
                        // opens with isAccount and isWithdrawal set. onAKFailure below repeats the
                        // same steps.
                        Intent intent = new Intent(MainActivity.this, AskIntroActivity.class);
                        intent.putExtra("isAccount", true);
                        intent.putExtra("isWithdrawal", true);
                        Util.removeAccountMember(owner, MainActivity.this);
                        ActivityCompat.finishAffinity(MainActivity.this);
                        startActivity(intent);
                    }
                    @Override
                    public void onAKFailure(AKException exception) {
                        Intent intent = new Intent(MainActivity.this, AskIntroActivity.class);
                        intent.putExtra("isAccount", true);
                        intent.putExtra("isWithdrawal", true);
                        Util.removeAccountMember(owner, MainActivity.this);
                        ActivityCompat.finishAffinity(MainActivity.this);
                        startActivity(intent);
                    }
                });
            }
        }

        String action = intent.getAction();
        Bundle extra = intent.getExtras();
        // Notification path: the notification id is read from preferences first and removed there
        // right away, so a later launch cannot reopen the same notification; 0 means no id was
        // found.
        if("com.dorvaren.asked.notification".equals(action)) {
            AKPreferences preferences = AKPreferences.getNotificationPreferences(getApplicationContext());
            long notificationId = preferences.getLong("notificationId", 0l);
            preferences.remove(true, "notificationId");
            // Preferences 로부터 Notification ID 를 가져오지 못했을때 extra 에서 가져옴
            if (notificationId == 0l) {
                notificationId = extra.getLong("notificationId", 0l);
                if (notificationId == 0l) {
                    return;
                }
            }
            // The wait dialog is created through UIHandler on the UI thread; it is dismissed
            // either by the handler's load-complete listener or by the failure callbacks below.
            UIHandler.postUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.please_wait), true);
                }
            });
            Call<RetroResponse<NotificationDTO>> request = NotificationsManager.api(this).readNotification(notificationId);
            request.enqueue(new RetryableCallback<RetroResponse<NotificationDTO>>(request, this) {
                @Override
                public void onFinalResponse(Call<RetroResponse<NotificationDTO>> call, Response<RetroResponse<NotificationDTO>> response) {
                    // On success, the launcher badge and the app's notification counter are
                    // cleared before NotificationHandler moves to the detail screen for the
                    // returned notification.
                    ShortcutBadger.removeCount(MainActivity.this);
                    AKNotificationManager.resetCount();
                    NotificationDTO result = response.body().getResult();
                    NotificationHandler handler = new NotificationHandler(MainActivity.this, tracker, MainActivity.this, -1, new OnDataLoadListener() {
                        @Override
                        public void onDataLoadStart() {
                        }
                        @Override
                        public void onDataLoadComplete() {
                            if(progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    });
                    handler.moveNotificationDetail(result);
                }
                @Override
                public void onFinalFailure(Call<RetroResponse<NotificationDTO>> call, Throwable t) {
                    super.onFinalFailure(call, t);
                    dismissProgressDialog();
                }
                @Override
                public void onAKFailure(AKException exception) {
                    super.onAKFailure(exception);
                    dismissProgressDialog();
                }
                @Override
                public void onLoadComplete() {
                    AKNotificationManager.checkNewAlarm(getContext());
                }
            });
        }
    }

    @Override
    protected void setWidget() {
        // View binding must come first; every later step in this method touches the fields filled
        // here.
        setContentView(R.layout.main_activity);

        backColor = setView(backColor, R.id.backColor);

        settingBtn = setView(settingBtn, R.id.settingBtn);
        profileImg = setView(profileImg, R.id.profileImg);

        mainTitle = setView(mainTitle, R.id.mainTitle);

        searchArea = setView(searchArea, R.id.searchArea);

        searchIcon = setView(searchIcon, R.id.searchIcon);

        alarmBtn = setView(alarmBtn, R.id.alarmBtn);
        alarmNew = setView(alarmNew, R.id.alarmNew);

        pager = setView(pager, R.id.pager);
        // The zoom-out transformer animates the pages themselves, separately from the header and
        // tab animations set in setPagerAnimation.
        pager.setPageTransformer(true, new ZoomOutSlideTransformer());

        friendTab = setView(friendTab, R.id.friendTab);
        tab1 = setView(tab1, R.id.tab1);
        tab1Dot = setView(tab1Dot, R.id.tab1Dot);

        feedTab = setView(feedTab, R.id.feedTab);
        tab2 = setView(tab2, R.id.tab2);
        tab2Dot = setView(tab2Dot, R.id.tab2Dot);

        myTab = setView(myTab, R.id.myTab);
        tab3 = setView(tab3, R.id.tab3);
        tab3Dot = setView(tab3Dot, R.id.tab3Dot);

        // The adapter is reused when it already exists, so its page fragments are not recreated
        // when this runs again.
        if(adapter == null)
            adapter = new MainFragmentAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);
        // Page 1 is the start page. With three pages, an offscreen limit of 3 keeps all of them
        // alive. loadData is called by hand because the page-change listener that normally calls
        // it is attached later, in setEvent.
        pager.setCurrentItem(1);
        pager.setOffscreenPageLimit(3);
        adapter.getItem(1).loadData();

        // After signup the alarm dot is forced on and newPush is stored as true, which lets setNew
        // keep the dot visible.
        if(isSignup) {
            if(!alarmNew.isShown())
                alarmNew.setVisibility(View.VISIBLE);

            AKPreferences.getNotificationPreferences(this).putBoolean(true, "newPush", true);
        }

        // Order matters: initDrawerMenu binds the drawer views that initFixingUI writes to and
        // that setEvent attaches listeners to, and initFixingUI sets owner before checkNewAlarm
        // reads it.
        initDrawerMenu();
        setPagerAnimation();
        setTabIconColor(pager.getCurrentItem());
        initFixingUI();

        // Registered with the application context; onDestroy unregisters it through the same
        // context.
        registerNotificationReceiver(getApplicationContext());

        checkNewAlarm();

        checkGuidePopup();

        setEvent();
    }

    /**
     * The field is cleared even when the dialog was not showing, so a later check cannot act on a
     * stale dialog.
     */
    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * The guide popup opens on top of this screen whenever AKApplication.isGuideView reports
     * false.
     */
    private void checkGuidePopup() {
        if (!AKApplication.isGuideView(this)) {
            Intent intent = new Intent(this, GuidePopupActivity.class);
            startActivity(intent);
        }
    }

    private void initDrawerMenu() {
        drawer_layout = setView(drawer_layout, R.id.drawer_layout);
        drawer = setView(drawer, R.id.drawer);

        drawerBg = setView(drawerBg, R.id.drawerBg);

        drawerProfileArea = setView(drawerProfileArea, R.id.drawerProfileArea);
        drawerProfileImg = setView(drawerProfileImg, R.id.drawerProfileImg);
        expandBtn = setView(expandBtn, R.id.expandBtn);
        expandArrow = setView(expandArrow, R.id.expandArrow);

        drawerUserName = setView(drawerUserName, R.id.drawerUserName);
        drawerUserAddr = setView(drawerUserAddr, R.id.drawerUserAddr);

        myMacaronBtn = setView(myMacaronBtn, R.id.myMacaronBtn);
        myMacaronCount = setView(myMacaronCount, R.id.myMacaronCount);
        chargeBtn = setView(chargeBtn, R.id.chargeBtn);

        drawerAccountArea = setView(drawerAccountArea, R.id.drawerAccountArea);
        selProfileImg = setView(selProfileImg, R.id.selProfileImg);
        selName = setView(selName, R.id.selName);
        drawerAccountList = setView(drawerAccountList, R.id.drawerAccountList);
        drawerAccountAddBtn = setView(drawerAccountAddBtn, R.id.drawerAccountAddBtn);
        // The add-account button is hidden once five or more accounts are saved on the device;
        // with fewer, or with an empty list, it stays visible.
        ArrayList<MemberDTO> accounts = Util.getAccountMembers(this);
        if (CollectionUtil.notEmpty(accounts) && accounts.size() >= 5) {
            drawerAccountAddBtn.setVisibility(View.GONE);
        }

        drawerThemeBtn = setView(drawerThemeBtn, R.id.drawerThemeBtn);

        drawerProfileSettingBtn = setView(drawerProfileSettingBtn, R.id.drawerProfileSettingBtn);
        drawerAccountSettingBtn = setView(drawerAccountSettingBtn, R.id.drawerAccountSettingBtn);
        drawerQnaBtn = setView(drawerQnaBtn, R.id.drawerQnaBtn);
        drawerServiceBtn = setView(drawerServiceBtn, R.id.drawerServiceBtn);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        drawerAccountList.setLayoutManager(linearLayoutManager);
        if(accountAdapter == null)
            accountAdapter = new AccountAdapter(this, this);
        drawerAccountList.setAdapter(accountAdapter);

        // Theme colours are held as hex digits without '#', so the prefix is added before parsing;
        // the colour is read only here, at setup.
        drawerBg.setBackgroundColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));
    }

    private void setEvent() {
        // Every page selection, by swipe or by code, re-tints the tabs and asks that page to load
        // its data.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTabIconColor(position);
                if(adapter != null)
                    adapter.getItem(position).loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        searchArea.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivityForResult(intent, REQ_MOVE_SEARCH);
            }
        });

        friendTab.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setTabSelect(0);
            }
        });

        feedTab.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setTabSelect(1);
            }
        });

        myTab.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setTabSelect(2);
            }
        });

        // Opening the drawer also refreshes the saved-account list, so accounts added elsewhere
        // show up.
        settingBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                if (!drawer_layout.isDrawerOpen(drawer)) {
                    drawer_layout.openDrawer(drawer);
                }
                if(accountAdapter != null) {
                    accountAdapter.refresh();
                }
            }
        });

        alarmBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                startActivityForResult(intent, REQ_MOVE_NOTIFICATION_HISTORY);
            }
        });

        expandBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                drawerAccountArea.toggle();
            }
        });

        // The account area starts expanded with the arrow at 0 degrees; opening rotates it from
        // 180 to 0 and closing from 0 to 180, so 180 means collapsed.
        drawerAccountArea.setInRecyclerView(true);
        drawerAccountArea.setInterpolator(Utils.createInterpolator(Utils.FAST_OUT_SLOW_IN_INTERPOLATOR));
        drawerAccountArea.setExpanded(true);
        drawerAccountArea.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                createRotateAnimator(expandArrow, 180f, 0f).start();
            }
            @Override
            public void onPreClose() {
                createRotateAnimator(expandArrow, 0f, 180f).start();
            }
        });

        myMacaronBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MainActivity.this, MacaronHistoryActivity.class);
                startActivity(intent);
            }
        });

        chargeBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MainActivity.this, MacaronChargeActivity.class);
                startActivity(intent);
            }
        });

        drawerAccountAddBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MainActivity.this, AccountAddInfoActivity.class);
                startActivity(intent);
            }
        });

        drawerProfileSettingBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MainActivity.this, ProfileModifyActivity.class);
                startActivityForResult(intent, REQ_MOVE_PROFILE_MODIFY);
            }
        });

        drawerAccountSettingBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MainActivity.this, AccountSettingActivity.class);
                startActivityForResult(intent, REQ_MOVE_ACCOUNT_SETTING);
            }
        });

        drawerQnaBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MainActivity.this, QnaManagerActivity.class);
                startActivityForResult(intent, REQ_MOVE_QNA_SETTING);
            }
        });

        drawerServiceBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MainActivity.this, InformationActivity.class);
                startActivityForResult(intent, REQ_MOVE_INFORMATION);
            }
        });

        drawerThemeBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
                startActivityForResult(intent, REQ_MOVE_THEME_CHANGE);
            }
        });
    }

    /**
     * Tapping the tab of the page already shown scrolls that page to the top. Any other tab jumps
     * there without the smooth-scroll animation.
     */
    private void setTabSelect(int selectIndex) {
        if(pager != null) {
            if(pager.getCurrentItem() == selectIndex) {
                if(adapter != null)
                    adapter.getItem(selectIndex).scrollTop();
            }
            else {
                pager.setCurrentItem(selectIndex, false);
            }
        }
    }

    /**
     * Sets the texts that depend only on the sign-in id; this runs once during setWidget, while
     * the changeable fields are handled by initVariableUI on each resume.
     */
    private void initFixingUI() {
        owner = AKApplication.getCurrentMember();
        if(owner != null) {
            drawerUserAddr.setText(getString(R.string.userAddressTxt, owner.getSigninId()));
            mainTitle.setText(owner.getSigninId());
        }
    }

    /**
     * Refreshes the name, points and profile images from the current member; called from onResume
     * so changes made on other screens appear when the user returns.
     */
    private void initVariableUI() {
        owner = AKApplication.getCurrentMember();
        if(owner != null) {
            if (StringUtil.notEmpty(owner.getProfileImagePath())) {
                // Example: profilePath starts as "", so the first resume loads the image and
                // stores the path; a later resume with the same path skips all three Glide loads.
                if (StringUtil.isEmpty(profilePath) || !profilePath.equalsIgnoreCase(owner.getProfileImagePath())) {
                    Glide.with(this).load(AKApplication.getImageUrl(owner.getProfileImagePath())).apply(new RequestOptions().circleCrop()).into(profileImg);

                    Glide.with(this).load(AKApplication.getImageUrl(owner.getProfileImagePath())).apply(new RequestOptions().circleCrop()).into(drawerProfileImg);
                    Glide.with(this).load(AKApplication.getImageUrl(owner.getProfileImagePath())).apply(new RequestOptions().circleCrop()).into(selProfileImg);
                    profilePath = owner.getProfileImagePath();
                }
            } else {
                // Without an image path, all three views get the default drawable and profilePath
                // is left as it was.
                Glide.with(this).load(R.drawable.default_profile_img).into(profileImg);

                Glide.with(this).load(R.drawable.default_profile_img).into(drawerProfileImg);
                Glide.with(this).load(R.drawable.default_profile_img).into(selProfileImg);
            }

            drawerUserName.setText(owner.getName());

            selName.setText(owner.getName());

            // Points are formatted through a string resource, using the point value as text.
            myMacaronCount.setText(getString(R.string.myMacaronCountTxt, String.valueOf(owner.getPoint())));
        }
    }

    /**
     * Each entry keyed with page(n) covers the scroll from page n toward page n+1. The page 2
     * entries keep equal start and end values because no page follows it.
     */
    private void setPagerAnimation() {
        //Background Color
        ViewAnimation backColorAnimation = new ViewAnimation(backColor);
        // The header background blends from the follow colour (page 0) to the feed colour (page 1)
        // to the my-feed colour (page 2), with RGB interpolation.
        backColorAnimation.add(WoWoBackgroundColorAnimation.builder().page(0)
                .from("#" + AKApplication.getFollowColor(this)).to("#" + AKApplication.getFeedColor(this)).chameleon(Chameleon.RGB).build());
        backColorAnimation.add(WoWoBackgroundColorAnimation.builder().page(1)
                .from("#" + AKApplication.getFeedColor(this)).to("#" + AKApplication.getMyFeedColor(this)).chameleon(Chameleon.RGB).build());
        backColorAnimation.add(WoWoBackgroundColorAnimation.builder().page(2)
                .from("#" + AKApplication.getMyFeedColor(this)).to("#" + AKApplication.getMyFeedColor(this)).chameleon(Chameleon.RGB).build());

        pager.addAnimation(backColorAnimation);

        //tab Scale Animation
        ViewAnimation tab1ScaleAnimation = new ViewAnimation(tab1);
        // The tab of the page being shown is at scale 1 and the others at 0.7. For example, tab2
        // grows from 0.7 to 1 on the way from page 0 to page 1, then shrinks back toward page 2.
        tab1ScaleAnimation.add(WoWoScaleAnimation.builder().page(0).fromXY(1).toXY(0.7).build());
        tab1ScaleAnimation.add(WoWoScaleAnimation.builder().page(1).fromXY(0.7).toXY(0.7).build());
        tab1ScaleAnimation.add(WoWoScaleAnimation.builder().page(2).fromXY(0.7).toXY(0.7).build());

        pager.addAnimation(tab1ScaleAnimation);

        ViewAnimation tab2ScaleAnimation = new ViewAnimation(tab2);
        tab2ScaleAnimation.add(WoWoScaleAnimation.builder().page(0).fromXY(0.7).toXY(1).build());
        tab2ScaleAnimation.add(WoWoScaleAnimation.builder().page(1).fromXY(1).toXY(0.7).build());
        tab2ScaleAnimation.add(WoWoScaleAnimation.builder().page(2).fromXY(0.7).toXY(0.7).build());

        pager.addAnimation(tab2ScaleAnimation);

        ViewAnimation tab3ScaleAnimation = new ViewAnimation(tab3);
        tab3ScaleAnimation.add(WoWoScaleAnimation.builder().page(0).fromXY(0.7).toXY(0.7).build());
        tab3ScaleAnimation.add(WoWoScaleAnimation.builder().page(1).fromXY(0.7).toXY(1).build());
        tab3ScaleAnimation.add(WoWoScaleAnimation.builder().page(2).fromXY(1).toXY(1).build());

        pager.addAnimation(tab3ScaleAnimation);

        //tab Dot Animation
        ViewAnimation tab1DotAlpha = new ViewAnimation(tab1Dot);
        // Each dot has alpha 1 only on its own page: tab1Dot on page 0, tab2Dot on page 1, tab3Dot
        // on page 2.
        tab1DotAlpha.add(WoWoAlphaAnimation.builder().page(0).from(1).to(0).build());
        tab1DotAlpha.add(WoWoAlphaAnimation.builder().page(1).from(0).to(0).build());
        tab1DotAlpha.add(WoWoAlphaAnimation.builder().page(2).from(0).to(0).build());

        pager.addAnimation(tab1DotAlpha);

        ViewAnimation tab2DotAlpha = new ViewAnimation(tab2Dot);
        tab2DotAlpha.add(WoWoAlphaAnimation.builder().page(0).from(0).to(1).build());
        tab2DotAlpha.add(WoWoAlphaAnimation.builder().page(1).from(1).to(0).build());
        tab2DotAlpha.add(WoWoAlphaAnimation.builder().page(2).from(0).to(0).build());

        pager.addAnimation(tab2DotAlpha);

        ViewAnimation tab3DotAlpha = new ViewAnimation(tab3Dot);
        tab3DotAlpha.add(WoWoAlphaAnimation.builder().page(0).from(0).to(0).build());
        tab3DotAlpha.add(WoWoAlphaAnimation.builder().page(1).from(0).to(1).build());
        tab3DotAlpha.add(WoWoAlphaAnimation.builder().page(2).from(1).to(1).build());

        pager.addAnimation(tab3DotAlpha);

        //searchBar Animation
        ViewAnimation searchAlpha = new ViewAnimation(searchArea);
        // The search bar stays opaque between pages 0 and 1 and fades to 0 on the way to page 2,
        // matching setTabIconColor, which disables it there.
        searchAlpha.add(WoWoAlphaAnimation.builder().page(0).from(1).to(1).build());
        searchAlpha.add(WoWoAlphaAnimation.builder().page(1).from(1).to(0).build());
        searchAlpha.add(WoWoAlphaAnimation.builder().page(2).from(0).to(0).build());

        pager.addAnimation(searchAlpha);

        //title Animation
        ViewAnimation titleScale = new ViewAnimation(mainTitle);
        // The title is scaled to 0 on pages 0 and 1 and reaches full size only on page 2.
        titleScale.add(WoWoScaleAnimation.builder().page(0).fromXY(0f).toXY(0f).build());
        titleScale.add(WoWoScaleAnimation.builder().page(1).fromXY(0f).toXY(1f).build());
        titleScale.add(WoWoScaleAnimation.builder().page(2).fromXY(1f).toXY(1f).build());

        pager.addAnimation(titleScale);
    }

    /**
     * The selected tab is tinted white and the others #dedede, all in MULTIPLY mode, and the
     * search icon takes that page's theme colour. A position outside 0 to 2 changes nothing.
     */
    private void setTabIconColor(int position) {
        switch(position) {
            case 0:
                ViewCompat.setBackgroundTintMode(tab1, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(tab1, ColorStateList.valueOf(Color.parseColor("#ffffff")));
                ViewCompat.setBackgroundTintMode(tab2, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(tab2, ColorStateList.valueOf(Color.parseColor("#dedede")));
                ViewCompat.setBackgroundTintMode(tab3, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(tab3, ColorStateList.valueOf(Color.parseColor("#dedede")));

                ViewCompat.setBackgroundTintMode(searchIcon, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(searchIcon, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFollowColor(this))));
                searchArea.setEnabled(true);
                break;
            case 1:
                ViewCompat.setBackgroundTintMode(tab1, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(tab1, ColorStateList.valueOf(Color.parseColor("#dedede")));
                ViewCompat.setBackgroundTintMode(tab2, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(tab2, ColorStateList.valueOf(Color.parseColor("#ffffff")));
                ViewCompat.setBackgroundTintMode(tab3, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(tab3, ColorStateList.valueOf(Color.parseColor("#dedede")));

                ViewCompat.setBackgroundTintMode(searchIcon, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(searchIcon, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));
                searchArea.setEnabled(true);
                break;
            case 2:
                ViewCompat.setBackgroundTintMode(tab1, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(tab1, ColorStateList.valueOf(Color.parseColor("#dedede")));
                ViewCompat.setBackgroundTintMode(tab2, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(tab2, ColorStateList.valueOf(Color.parseColor("#dedede")));
                ViewCompat.setBackgroundTintMode(tab3, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(tab3, ColorStateList.valueOf(Color.parseColor("#ffffff")));

                ViewCompat.setBackgroundTintMode(searchIcon, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(searchIcon, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getMyFeedColor(this))));
                // The search area is disabled on page 2, where its animation has faded it out, so
                // it cannot be tapped while invisible.
                searchArea.setEnabled(false);
                break;
        }
    }

    /**
     * Returns an unstarted 300 ms linear animation of the view's rotation property; callers must
     * call start().
     */
    public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(Utils.LINEAR_INTERPOLATOR));
        return animator;
    }

    /**
     * setNew shows the bell dot only when both the server flag isNew and the stored newPush flag
     * are true; newPush defaults to true when never written.
     */
    private void setNew(boolean isNew) {
        boolean isPushNew;

        AKPreferences preferences = AKPreferences.getNotificationPreferences(getApplicationContext());

        if(isNew && adapter != null) {
            // A pending notificationQuestion flag makes page 2 refresh its notification content
            // once, then the flag is cleared so the refresh is not repeated.
            boolean isQuestionNoit = preferences.getBoolean("notificationQuestion", false);
            if(isQuestionNoit) {
                adapter.getItem(2).notiRefresh();

                preferences.putBoolean(true, "notificationQuestion", false);
            }
        }

        // Example: isNew true but newPush false, after a visit to the notification history, means
        // the dot stays hidden.
        isPushNew = preferences.getBoolean("newPush", true);
        if(isPushNew && isNew)
            alarmNew.setVisibility(View.VISIBLE);
        else
            alarmNew.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is checked in its own if block, and result codes are compared as plain
        // integers, so a code not listed here does nothing.
        super.onActivityResult(requestCode, resultCode, data);

        //main
        if(requestCode == REQ_MOVE_SEARCH && resultCode == 11) {
            if(adapter != null) {
                adapter.getItem(0).refreshTab(0);
                adapter.getItem(1).refreshTab(0);
            }
        }

        // Returning from the history screen clears everything tied to the dot (counter, system
        // notifications, badge) when it was visible, and always stores newPush as false so setNew
        // keeps the dot off until the flag is set again.
        if(requestCode == REQ_MOVE_NOTIFICATION_HISTORY) {
            if(alarmNew.getVisibility() == View.VISIBLE) {
                AKNotificationManager.resetCount();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                ShortcutBadger.removeCount(MainActivity.this);
                alarmNew.setVisibility(View.GONE);
            }
            AKPreferences.getNotificationPreferences(this).putBoolean(true, "newPush", false);

            if(resultCode == NotificationActivity.RESULT_MOVE_FOLLOWING && pager.getCurrentItem() != 0)
                pager.setCurrentItem(0);

            if(resultCode == 32) {
                Intent intent = new Intent(this, SearchActivity.class);
                startActivityForResult(intent, REQ_MOVE_SEARCH);
            }

            if(resultCode == 31) {
                if(pager.getCurrentItem() != 1)
                    pager.setCurrentItem(1);

                if(adapter != null)
                    adapter.getItem(pager.getCurrentItem()).setCurrentPosition(0);
            }

            // The application-level write flag is consumed once: it is reset before page 2 is
            // refreshed.
            if(AKApplication.isNotificationWrite()) {
                AKApplication.setAkNotificationWrite(false);

                if(adapter != null)
                    adapter.getItem(2).refresh();
            }

            if(resultCode == NotificationActivity.RESULT_MOVE_PROFILE_MODIFY) {
                Intent intent = new Intent(this, ProfileModifyActivity.class);
                startActivityForResult(intent, REQ_MOVE_PROFILE_MODIFY);
            }

            if(resultCode == 34 && pager.getCurrentItem() != 2)
                pager.setCurrentItem(2);
        }

        // Result 51 ends this screen and restarts from the splash screen; any other result may
        // carry flags asking for page refreshes or for the add-account screen.
        if(requestCode == REQ_MOVE_ACCOUNT_SETTING) {
            if(resultCode == 51) {
                finish();
                Intent intent = new Intent(this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            else {
                if(data != null) {
                    boolean isRecommend = data.getBooleanExtra("isRecommend", false);
                    boolean isAskSetting = data.getBooleanExtra("isAskSetting", false);
                    boolean isAccountAdd = data.getBooleanExtra("isAccountAdd", false);

                    if(isRecommend) {
                        adapter.getItem(1).refreshTab(0);
                    }

                    if(isAskSetting) {
                        adapter.getItem(2).myFeedAskChanged();
                    }

                    if(isAccountAdd) {
                        Intent intent = new Intent(this, AccountAddInfoActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }

        // Result 10 may carry a MainSyncModel: a follow change refreshes pages 1 and 0, otherwise
        // a news change refreshes page 1 and the second inner tab of page 2. The second inner tab
        // of page 1 is refreshed in every case.
        if(requestCode == REQ_MOVE_QNA_SETTING) {
            if(resultCode == 10) {
                boolean isQnaModify = false;
                boolean isNewsModify = false;
                MainSyncModel sync = null;
                if(data != null) {
                    sync = (MainSyncModel) data.getSerializableExtra("sync");
                    isQnaModify = data.getBooleanExtra("isQnaModify", false);
                    isNewsModify = data.getBooleanExtra("isNewsModify", false);
                }
                if(sync != null) {
                    if (sync.isFollow() != null) {
                        if (adapter != null) {
                            adapter.getItem(1).refreshTab(0);
                            adapter.getItem(0).refreshTab(0);
                        }
                    } else {
                        if (isNewsModify) {
                            adapter.getItem(1).refreshTab(0);
                            adapter.getItem(2).refreshTab(1);
                        }
                    }
                }
                else {
                    if(isNewsModify) {
                        adapter.getItem(1).refreshTab(0);
                        adapter.getItem(2).refreshTab(1);
                    }
                }

                if(adapter != null)
                    adapter.getItem(1).refreshTab(1);
            }

            // Results 52 and 53 both move to page 1, then set its inner position to 1 and 0
            // respectively; onClick repeats the same mapping.
            if(resultCode == 52) {
                if(pager != null) {
                    if(pager.getCurrentItem() != 1)
                        pager.setCurrentItem(1);
                    adapter.getItem(1).setCurrentPosition(1);
                }
            }

            if(resultCode == 53) {
                if(pager != null) {
                    if(pager.getCurrentItem() != 1)
                        pager.setCurrentItem(1);
                    adapter.getItem(1).setCurrentPosition(0);
                }
            }
        }

        // The theme colours are applied only during setWidget, so after a theme change (result 8)
        // the screen is rebuilt from the splash screen rather than updated in place.
        if(requestCode == REQ_MOVE_THEME_CHANGE) {
            if(resultCode == 8) {
                finish();
                Intent intent = new Intent(this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }

        // A profile change (result 11) refreshes page 1's first inner tab and page 2's second
        // inner tab.
        if(requestCode == REQ_MOVE_PROFILE_MODIFY) {
            if(resultCode == 11) {
                if(adapter != null) {
                    adapter.getItem(1).refreshTab(0);
                    adapter.getItem(2).refreshTab(1);
                }
            }
        }

        // On the withdrawal result the app restarts from the splash screen, with the same flags as
        // the other restart paths.
        if(requestCode == REQ_MOVE_INFORMATION) {
            if(resultCode == InformationActivity.REQ_ASKED_WITHDRAWAL) {
                finish();
                Intent intent = new Intent(this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }

        // A friend-screen result of 11 refreshes pages 0 and 1 when follows changed, or only page
        // 1 when the sync carries posts.
        if(requestCode == REQ_MOVE_FACEBOOK_FRIEND) {
            if(resultCode == 11) {
                if(data != null) {
                    MainSyncModel sync = (MainSyncModel) data.getSerializableExtra("sync");
                    if (sync != null) {
                        if (sync.isFollow() != null) {
                            if (adapter != null) {
                                adapter.getItem(0).refreshTab(0);
                                adapter.getItem(1).refreshTab(0);
                            }
                        } else {
                            if (CollectionUtil.notEmpty(sync.getPosts()))
                                adapter.getItem(1).refreshTab(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * When no member is current, the first saved account becomes current, so initVariableUI has
     * someone to show; with no saved accounts, nothing changes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(AKApplication.getCurrentMember() == null) {
            ArrayList<MemberDTO> accountMembers = Util.getAccountMembers(this);
            if (CollectionUtil.notEmpty(accountMembers)) {
                AKApplication.setCurrentMember(accountMembers.get(0));
            }
        }
        initVariableUI();

        // The application keeps a reference to this activity so other code can reach it.
        AKApplication.setMainActivity(this);

        // A new deep-link thread is started on every resume; the runnable checks customData again
        // on the UI thread because an earlier thread may already have handled it.
        new Thread(new AfterLaunchRunnable()).start();
    }

    /**
     * The drawer is closed when leaving, so it is not found open on return.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (drawer_layout.isDrawerOpen(drawer)) {
            drawer_layout.closeDrawer(drawer);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy; the stored user info is then
        // cleared.
        unregisterNotificationReceiver(getApplicationContext());

        super.onDestroy();
        AKPreferences.clearUserInfoPreference(this);
    }

    /**
     * Registration happens only while receiver is null, so a repeated call does not register a
     * second copy.
     */
    public void registerNotificationReceiver(Context context) {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dorvaren.asked.notification.updateNew");
            filter.addAction("com.dorvaren.asked.notification.checkNew");

            // The package name is added as a category; an intent matches only if each of its own
            // categories is in the filter.
            filter.addCategory(context.getPackageName());

            receiver = new AKReceiver(this);
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * The field is nulled unconditionally so registerNotificationReceiver can register again
     * later.
     */
    public void unregisterNotificationReceiver(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }

    /**
     * 새 알림 유무 확인
     */
    private void checkNewAlarm() {
        if(owner != null) {
            Call<RetroResponse<Boolean>> request = NotificationsManager.api(this).checkReadNotification(owner.getId());
            request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                @Override
                public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                    Boolean isNew = response.body().getResult();
                    if (isNew != null)
                        setNew(isNew);
                }
            });
        }
    }

    /**
     * Dispatches action codes sent by the adapters and pages. Most codes select a page, open a
     * screen for result, or refresh one page's tab; codes not listed are ignored.
     */
    @Override
    public void onClick(final CoreModel object, final int action) {
        switch (action) {
            case 12:
                setTabSelect(2);
                break;
            // Switching account: the tapped MemberDTO is kept in account, and nothing happens when
            // its id equals owner's. The server first drops the device token for owner.
            case 20:
                if(object != null && object instanceof MemberDTO)
                    account = (MemberDTO) object;
                if (account != null && account.getId().longValue() != owner.getId().longValue()) {
                    Call<RetroResponse<Boolean>> request = MemberManager.api(this).updateLogoutDeviceToken(owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            if(result != null && result) {

                                AKApplication.clearAuthToken();

                                tracker.send(new HitBuilders.EventBuilder().setCategory("메뉴").setAction("다른계정 로그인").build());
                                // The chosen account is moved to the front of the saved list, and
                                // the current member is appended if missing. Example: saved [A, B,
                                // C], owner A, choose C gives [C, A, B].
                                ArrayList<MemberDTO> members = Util.getAccountMembers(MainActivity.this);
                                if(members.contains(account))
                                    members.remove(account);
                                members.add(0, account);
                                if(AKApplication.getCurrentMember() != null && !members.contains(AKApplication.getCurrentMember()))
                                    members.add(AKApplication.getCurrentMember());
                                Util.setAccountMembers(members, MainActivity.this);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                                ShortcutBadger.removeCount(MainActivity.this);

                                // The screen restarts in a fresh task with isAccount true. The
                                // chosen member is made current first so setData logs in as that
                                // member.
                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                intent.putExtra("isAccount", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                AKApplication.setCurrentMember(account);
                                ActivityCompat.finishAffinity(MainActivity.this);
                                startActivity(intent);
                            }
                        }
                        @Override
                        public void onFinalFailure(Call<RetroResponse<Boolean>> call, Throwable t) {
                            super.onFinalFailure(call, t);
                        }
                        @Override
                        public void onAKFailure(AKException exception) {
                            super.onAKFailure(exception);
                        }
                        @Override
                        public void onLoadComplete() {
                            super.onLoadComplete();
                        }
                    });
                }
                break;
            // Moves to page 1 and sets its inner position to 0, the same as result 31 from the
            // notification history.
            case 31:
                if (pager.getCurrentItem() != 1)
                    pager.setCurrentItem(1);
                if (adapter != null)
                    adapter.getItem(1).setCurrentPosition(0);
                break;
            case 32:
                Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
                startActivityForResult(searchIntent, REQ_MOVE_SEARCH);
                break;
            case 33:
                Intent notiIntent = new Intent(MainActivity.this, NotificationActivity.class);
                startActivityForResult(notiIntent, REQ_MOVE_NOTIFICATION_HISTORY);
                break;
            case 34:
                if (pager.getCurrentItem() != 2)
                    pager.setCurrentItem(2);
                break;
            case 40:
                Intent friendIntent = new Intent(MainActivity.this, FacebookFriendActivity.class);
                startActivityForResult(friendIntent, REQ_MOVE_FACEBOOK_FRIEND);
                break;
            case 45:
                if (adapter != null)
                    adapter.getItem(1).refreshTab(0);
                break;
            case 46:
                if (adapter != null)
                    adapter.getItem(2).refresh();
                break;
            case 47:
                if(adapter != null)
                    adapter.getItem(2).refreshTab(1);
                break;
            // The post is passed on only when the object really is a NewsPostDTO; action 48 goes
            // to page 1 and action 49 to page 2.
            case 48:
                NewsPostDTO post = null;
                if(object != null && object instanceof NewsPostDTO)
                    post = (NewsPostDTO) object;
                if(post != null && adapter != null) {
                    adapter.getItem(1).asyncPost(post);
                }
                break;
            case 49:
                NewsPostDTO rpost = null;
                if(object != null && object instanceof NewsPostDTO)
                    rpost = (NewsPostDTO) object;
                if(rpost != null && adapter != null) {
                    adapter.getItem(2).asyncPost(rpost);
                }
                break;
            case 50:
                if (adapter != null)
                    adapter.getItem(0).refreshTab(0);
                break;
            case 52:
                if (pager != null) {
                    if (pager.getCurrentItem() != 1)
                        pager.setCurrentItem(1);
                    adapter.getItem(1).setCurrentPosition(1);
                }
                break;
            case 53:
                if (pager != null) {
                    if (pager.getCurrentItem() != 1)
                        pager.setCurrentItem(1);
                    adapter.getItem(1).setCurrentPosition(0);
                }
                break;
            case 55:
                if (adapter != null)
                    adapter.getItem(1).refreshTab(1);
                break;
            case 56:
                if (pager.getCurrentItem() != 0)
                    pager.setCurrentItem(0);
                break;
            case 57:
                Intent profileIntent = new Intent(MainActivity.this, ProfileModifyActivity.class);
                startActivityForResult(profileIntent, REQ_MOVE_PROFILE_MODIFY);
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {

    }

    /**
     * Receives the two new-alarm broadcasts: updateNew carries the flag in its result extra (false
     * when absent) and goes straight to setNew, while checkNew asks the server again.
     */
    class AKReceiver extends BroadcastReceiver {

        MainActivity act;

        public AKReceiver(MainActivity act) {
            this.act = act;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dorvaren.asked.notification.updateNew".equals(action)) {
                boolean isNew = intent.getBooleanExtra("result", false);
                setNew(isNew);
            }

            else if ("com.dorvaren.asked.notification.checkNew".equals(action)) {
                checkNewAlarm();
            }
        }
    }

    /**
     * Runs on a background thread. After a 200 ms pause, it handles a pending link on the UI
     * thread using its linkType and contentId query parameters.
     */
    class AfterLaunchRunnable implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (customData != null) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (customData == null)
                            return;
                        // A link without linkType is dropped. A non-numeric linkType, or a
                        // contentId that is missing or non-numeric, raises NumberFormatException
                        // and the link is dropped too.
                        if (customData.getQueryParameter("linkType") == null) {
                            customData = null;
                        } else {
                            int linkType;
                            Long contentId;
                            try {
                                linkType = Integer.parseInt(customData.getQueryParameter("linkType"));
                                contentId = Long.valueOf(customData.getQueryParameter("contentId"));
                            } catch (NumberFormatException e) {
                                customData = null;
                                return;
                            }

                            // For linkType 1, a contentId equal to owner's id goes to page 2; any
                            // other id is fetched and opened in the profile screen. Example:
                            // linkType=1&contentId=owner's id selects page 2.
                            if (linkType == 1) {
                                if (contentId.longValue() == owner.getId().longValue()) {
                                    tracker.send(new HitBuilders.EventBuilder().setCategory("딥링크").setAction("내프로필 이동").build());

                                    customData = null;
                                    if (pager != null)
                                        pager.setCurrentItem(2);
                                } else {
                                    customData = null;
                                    Call<RetroResponse<MemberDTO>> request = MemberManager.api(MainActivity.this).getMember(contentId, owner.getId());
                                    request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, MainActivity.this) {
                                        @Override
                                        public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                            MemberDTO result = response.body().getResult();
                                            if (result != null) {
                                                tracker.send(new HitBuilders.EventBuilder().setCategory("딥링크").setAction("상대방프로필 이동").build());

                                                Intent intent = new Intent(MainActivity.this, UserProfileActivity.class);
                                                intent.putExtra("member", result);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Any other linkType is read as a post id. The link is cleared
                                // only once a post comes back, so otherwise the next resume tries
                                // it again.
                                Call<RetroResponse<PostDTO>> request = PostManager.api(MainActivity.this).readPost(contentId, owner.getId());
                                request.enqueue(new RetryableCallback<RetroResponse<PostDTO>>(request, MainActivity.this) {
                                    @Override
                                    public void onFinalResponse(Call<RetroResponse<PostDTO>> call, Response<RetroResponse<PostDTO>> response) {
                                        PostDTO result = response.body().getResult();
                                        if (result != null && customData != null) {
                                            customData = null;
                                            tracker.send(new HitBuilders.EventBuilder().setCategory("딥링크").setAction("질문상세").build());

                                            Intent intent = new Intent(MainActivity.this, AskDetailActivity.class);
                                            intent.putExtra("post", result);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores a link for the next AfterLaunchRunnable run; passing null cancels a pending link.
     */
    public static void setCustomData(Uri data) {
        customData = data;
    }

    /**
     * An open drawer is closed first. Otherwise a second press within 3000 ms exits. Example:
     * presses at 10000 and 12500 ms differ by 2500, so the app finishes now and a daemon timer
     * kills the process 1000 ms later.
     */
    @Override
    public void onBackPressed() {
        if (drawer_layout.isDrawerOpen(drawer)) {
            drawer_layout.closeDrawer(drawer);
        } else {
            if (backPressedTime != 0 && System.currentTimeMillis() - backPressedTime <= 3000) {
                IgawCommon.protectSessionTracking(this);
                Timer t = new Timer(true);
                t.schedule(new TimerTask() {
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }, 1000);
                finish();
            } else {
                // A first press, or one more than 3000 ms after the last, only stores the time and
                // shows the exit toast.
                backPressedTime = System.currentTimeMillis();
                AKToast.show(this, getString(R.string.application_exit_toast), Toast.LENGTH_SHORT, Toast.LENGTH_SHORT);
            }
        }
    }
}
