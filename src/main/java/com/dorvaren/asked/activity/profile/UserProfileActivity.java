/*
 * Shows another member's profile: a header with name, follower and answer counts, refusal count,
 * mention and photo, a follow toggle, an ask button, and a two-tab pager of AnswerFragment pages.
 * setData reads the viewed member from the intent and the signed-in member as owner, and setWidget
 * reads member, so setData must run first. setWidget then builds the views, creates the adapter,
 * adds the tabs, fills the header through initTopUI and wires the listeners. initTopUI fills the
 * header from the intent's member, then fetches a fresh copy from the server and overwrites member
 * and the counts. Asking and unfollowing first open AKDialogActivity, and onActivityResult
 * completes them.
 */
package com.dorvaren.asked.activity.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.ask.AskWriteActivity;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.profile.fragment.AnswerFragment;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.common.listener.DrawableClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKNavigationView;
import com.dorvaren.asked.view.custom.SwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UserProfileActivity extends AKBaseActivity {

    /**
     * The member whose profile is shown. It starts as the intent's copy and is replaced by the
     * server copy when the refresh in initTopUI returns.
     */
    private MemberDTO member;
    /**
     * The signed-in member, sent as the second id in every friend and member call. It is reloaded
     * after returning from the macaron store.
     */
    private MemberDTO owner;
    private TabLayout tabs;
    private SwipeableViewPager pager;
    private UserProfileAdapter adapter;

    private AKNavigationView navigation;
    private TextView myName;
    private TextView myCountTxt;
    private ImageView myProfileImg;

    private TextView refuseCountTxt;

    private View backBg;
    private TextView userMention;

    private MaterialRippleLayout followBtn;
    private TextView followBtnTxt;
    private MaterialRippleLayout writeBtn;
    private TextView writeBtnTxt;

    /**
     * Request codes that tell apart the screens started with startActivityForResult when their
     * results come back in onActivityResult.
     */
    private final int REQ_MOVE_STORE = 25460;
    private final int REQ_MOVE_ASK_WRITE = 12821;
    private final int REQ_ASK_WRITE_SETTING = 26214;
    private final int REQ_FOLLOW_CANCEL = 39030;

    /**
     * Cached header counts. They let follow and unfollow change the follower count by one without
     * a refetch. A null field on the member leaves the previous value, which is 0 at first.
     */
    private long answerCount = 0;
    private long followerCount = 0;
    private long refuseCount = 0;

    @Override
    protected void setData(Intent intent) {
        // With a null intent, member and owner stay unset.
        if (intent != null) {
            member = (MemberDTO) intent.getSerializableExtra("member");
            owner = AKApplication.getCurrentMember();
            // The analytics screen name carries the viewed member's sign-in id, so each profile is
            // reported separately.
            tracker.setScreenName("상대방피드 : " + member.getSigninId());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            IgawAdbrix.firstTimeExperience("상대방피드", member.getSigninId());
        }
    }

    /**
     * Everything below reads member, so member must already be set.
     */
    @Override
    protected void setWidget() {
        setContentView(R.layout.user_profile_activity);

        navigation = setView(navigation, R.id.navigation);
        backBg = setView(backBg, R.id.backBg);

        tabs = setView(tabs, R.id.tabs);
        pager = setView(pager, R.id.pager);
        // Swiping is turned off, so the page changes only through the tabs.
        pager.setSwiping(false);

        myProfileImg = setView(myProfileImg, R.id.myProfileImg);
        myName = setView(myName, R.id.myName);
        myCountTxt = setView(myCountTxt, R.id.myCountTxt);
        userMention = setView(userMention, R.id.userMention);
        followBtn = setView(followBtn, R.id.followBtn);
        followBtnTxt = setView(followBtnTxt, R.id.followBtnTxt);
        writeBtn = setView(writeBtn, R.id.writeBtn);
        writeBtnTxt = setView(writeBtnTxt, R.id.writeBtnTxt);
        refuseCountTxt = setView(refuseCountTxt, R.id.refuseCountTxt);

        // The mention hint names the viewed member. It shows only while the mention text is empty.
        userMention.setHint(getString(R.string.otherProfileMentionHint, member.getName()));

        navigation.setTitleText(member.getSigninId());
        // The feed colour is stored as hex without '#', so one is added before parsing. The same
        // colour tints the bar, background, indicator and name icons.
        navigation.setBackGroundColor(Color.parseColor("#" + AKApplication.getUserFeedColor(this)));
        backBg.setBackgroundColor(Color.parseColor("#" + AKApplication.getUserFeedColor(this)));

        // The adapter is created only once. Its constructor reads member when it builds the
        // fragments.
        if (adapter == null) {
            adapter = new UserProfileAdapter(getSupportFragmentManager());
        }

        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // Tab 0 is loaded here by hand. The page-change listener is added later in setEvent, and
        // it would not fire for the page that is already current.
        adapter.getItem(0).loadData();
        // The tabs exist only after setupWithViewPager, so setTabIcon has to run after this line.
        tabs.setupWithViewPager(pager);
        tabs.setSelectedTabIndicatorColor(Color.parseColor("#" + AKApplication.getUserFeedColor(this)));

        // Tints each compound drawable of the name view, including the right-hand icon that
        // setEvent makes a share button.
        for (Drawable drawable : myName.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#" + AKApplication.getUserFeedColor(this)),
                        PorterDuff.Mode.SRC_IN));
            }
        }

        // initTopUI sends the member refresh request, and setEvent attaches the listeners.
        setTabIcon();
        initTopUI();
        setEvent();
        wrapTabIndicatorToTitle(tabs, Util.dpToPx(getContext(), 50), Util.dpToPx(getContext(), 50));
    }

    private void setEvent() {
        // The back arrow just finishes, the same as the hardware back key.
        navigation.setOnBackClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                finish();
            }
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            // Tapping the tab that is already selected scrolls that page back to the top instead
            // of reloading it.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (adapter != null) {
                    adapter.getItem(tab.getPosition()).scrollTop();
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                if (adapter != null) {
                    adapter.getItem(position).loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Only touches on the name's right drawable count as clicks. They open a share chooser
        // with a subject naming the member and text built from their sign-in id.
        myName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(myName) {
            @Override
            public boolean onDrawableClick() {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareDescriptionTxt, member.getName()));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareUrlTxt, member.getSigninId()));
                Intent chooser = Intent.createChooser(sendIntent, getString(R.string.sharedPopupTitle));
                startActivity(chooser);
                return true;
            }
        });

        writeBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // isPaidType is a Boolean and may be null. Null or false counts as a free ask and
                // goes straight to moveWrite(0).
                if (member.isPaidType() != null && member.isPaidType()) {
                    //마카롱 기반 질문하기
                    Intent moveDialog = new Intent(UserProfileActivity.this, AKDialogActivity.class);
                    moveDialog.putExtra("txtTitle", getString(R.string.askUserMacaronPopupTitle));
                    // The suggested macaron count is the member's minimum point value but never
                    // less than 2. For example, a minimum of 5 gives 5, and a minimum of 1 gives
                    // 2.
                    Long minMacaron = 2L;
                    if (member.getMinPoint() > 2) minMacaron = member.getMinPoint();
                    moveDialog.putExtra("txtContent", getString(R.string.minMacaronCount, member.getName(), String.valueOf(minMacaron)));
                    moveDialog.putExtra("defaultCount", minMacaron);
                    moveDialog.putExtra("popupStyles", true);
                    moveDialog.putExtra("btnNegative", getString(R.string.btnCancel));
                    moveDialog.putExtra("btnPositive", getString(R.string.btnConfirm));
                    moveDialog.putExtra("data", member);
                    // The chosen count comes back as the "data" extra under REQ_ASK_WRITE_SETTING.
                    startActivityForResult(moveDialog, REQ_ASK_WRITE_SETTING);
                } else {
                    moveWrite(0L);
                }
            }
        });

        followBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Unfollowing is not sent here. It waits for the confirmation dialog and is sent
                // from onActivityResult under REQ_FOLLOW_CANCEL.
                if (member.isMyFriends()) {
                    Intent moveDialog = new Intent(UserProfileActivity.this, AKDialogActivity.class);
                    moveDialog.putExtra("txtContent", getString(R.string.followCancelTxt, member.getSigninId(), member.getName()));
                    moveDialog.putExtra("btnPositive", getString(R.string.btnConfirm));
                    moveDialog.putExtra("btnNegative", getString(R.string.btnCancel));
                    startActivityForResult(moveDialog, REQ_FOLLOW_CANCEL);
                } else {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("상대방피드")
                            .setAction("팔로우").build());
                    IgawAdbrix.firstTimeExperience("상대방피드", "팔로우");
                    // Follows member on behalf of owner.
                    Call<RetroResponse<Boolean>> request = FriendManager.api(UserProfileActivity.this).registerFriend(member.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, UserProfileActivity.this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            // The screen changes only when the server returns true. A false result
                            // leaves the button and counts unchanged.
                            Boolean result = response.body().getResult();
                            if (result) {
                                //팔로잉 로 변경
                                member.setMyFriends(true);
                                followBtnTxt.setText(getString(R.string.followingTxt));

                                // The local count goes up by one, for example from 10 to 11, and
                                // is not refetched.
                                ++followerCount;
                                myCountTxt.setText(getString(R.string.myCountTxt, String.valueOf(followerCount), String.valueOf(answerCount)));

                                followBtnTxt.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.profile_following_icon), null, null);

                                //0번탭 상태도 변화
                                if (adapter != null) {
                                    // getItem returns the fragment instance the adapter holds, so
                                    // this reaches the tab 0 page itself. Its follow state and
                                    // member are updated to match.
                                    AKBaseFragment fragment = adapter.getItem(0);
                                    if (fragment != null && fragment instanceof AnswerFragment) {
                                        ((AnswerFragment) fragment).setFollowState(true);
                                        ((AnswerFragment) fragment).setMember(member);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the header from the member the screen already has, then refreshes it from the server.
     */
    private void initTopUI() {
        // A null count keeps the earlier value, which is 0 on the first call.
        if (member.getAskCompleteCount() != null) answerCount = member.getAskCompleteCount();
        if (member.getFollowerCount() != null) followerCount = member.getFollowerCount();
        if (member.getNegativeAskCount() != null) refuseCount = member.getNegativeAskCount();
        refuseCountTxt.setText(String.valueOf(refuseCount));
        myCountTxt.setText(getString(R.string.myCountTxt, String.valueOf(followerCount), String.valueOf(answerCount)));
        // An image path present loads a circle-cropped remote photo with the default image as
        // placeholder. Otherwise the default image is loaded directly.
        if (StringUtil.notEmpty(member.getProfileImagePath())) {
            Glide.with(this).load(AKApplication.getImageUrl(member.getProfileImagePath()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_profile_img)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .dontAnimate()
                            .circleCrop())
                    .into(myProfileImg);
        } else {
            Glide.with(this).load(R.drawable.default_profile_img).into(myProfileImg);
        }
        if (StringUtil.notEmpty(member.getName())) myName.setText(member.getName());
        // An empty mention leaves the hint set in setWidget.
        if (StringUtil.notEmpty(member.getMention())) {
            userMention.setLinkTextColor(Color.parseColor("#" + AKApplication.getUserFeedColor(this)));
            userMention.setText(member.getMention());
        }

        if (member.isMyFriends()) {
            followBtnTxt.setText(getString(R.string.followingTxt));
        } else {
            followBtnTxt.setText(getString(R.string.followerTxt));
        }

        // The ask icon shows whether asking this member costs macarons, using the same
        // null-as-free rule as the write button.
        if (member.isPaidType() != null && member.isPaidType()) {
            writeBtnTxt.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.profile_macaron_ask_icon), null, null);
        } else {
            writeBtnTxt.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.profile_ask_icon), null, null);
        }

        if (member.isMyFriends()) {
            followBtnTxt.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.profile_following_icon), null, null);
        } else {
            followBtnTxt.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.profile_follow_icon), null, null);
        }

        // Tapping the photo to see it full size works only when the member has an image path.
        if (StringUtil.notEmpty(member.getProfileImagePath())) {
            myProfileImg.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("상대방피드")
                            .setAction("프로필사진 확대보기").build());
                    Intent moveIntent = new Intent(UserProfileActivity.this, ImageDetailActivity.class);
                    moveIntent.putExtra("photoUrl", AKApplication.getImageUrl(member.getProfileImagePath()));
                    startActivity(moveIntent);
                }
            });
        }

        // Fetches the viewed member as seen by owner, so fields such as the follow state come from
        // the server.
        Call<RetroResponse<MemberDTO>> request = MemberManager.api(this).getMember(member.getId(), owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                // Replaces member for every later handler, including follow, unfollow and write.
                // The fragments built from the old object keep it until a follow change passes
                // them the new one.
                member = response.body().getResult();

                if (member.getAskCompleteCount() != null) answerCount = member.getAskCompleteCount();
                if (member.getFollowerCount() != null) followerCount = member.getFollowerCount();
                if (member.getNegativeAskCount() != null) refuseCount = member.getNegativeAskCount();

                // The view updates are posted to the UI thread through UIHandler. Unlike
                // initTopUI, this sets the mention even when it is empty.
                UIHandler.postUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myCountTxt.setText(getString(R.string.myCountTxt, String.valueOf(followerCount), String.valueOf(answerCount)));
                        userMention.setText(member.getMention());
                        refuseCountTxt.setText(String.valueOf(refuseCount));
                    }
                });
            }

            @Override
            public void onAKFailure(AKException exception) {
                // A failed refresh only shows a toast. The header keeps the values from the
                // intent's member.
                if (exception != null) {
                    AKToast.show(exception.getMessage());
                }
            }});
    }

    private void setTabIcon() {
        // Both tabs get custom title views inflated from the same layout. The second title is
        // drawn in a half-transparent dark colour.
        TextView tabOne = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.depth_tab_title, null);
        tabOne.setText(getString(R.string.answerTxt));
        tabOne.setGravity(Gravity.CENTER);
        tabs.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.depth_tab_title, null);
        tabTwo.setText(getString(R.string.newAskTxt));
        tabTwo.setTextColor(Color.parseColor("#80111111"));
        tabTwo.setGravity(Gravity.CENTER);
        tabs.getTabAt(1).setCustomView(tabTwo);

        // TabLayout's first child is the strip that holds one view per tab, so index 1 is the
        // second tab's view.
        LinearLayout linearLayout = (LinearLayout)tabs.getChildAt(0);

        // Swallow touches so the second tab can't be selected
        linearLayout.getChildAt(1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so the tab view never sees a tap.
                return true;
            }
        });
    }

    /**
     * Builds a PostDTO that holds only ids: owner as the asker and member as the answerer. A count
     * of 0 means a free ask and adds no "useMacaron" extra.
     */
    public void moveWrite(Long useMacaron) {
        PostDTO post = new PostDTO();
        MemberDTO askMember = new MemberDTO(owner.getId());
        MemberDTO answerMember = new MemberDTO(member.getId());
        post.setRegistrant(askMember);
        post.setAnswerRegistrant(answerMember);
        Intent moveAskWrite = new Intent(UserProfileActivity.this, AskWriteActivity.class);
        moveAskWrite.putExtra("post", post);
        moveAskWrite.putExtra("member", member);
        if (useMacaron > 0) {
            moveAskWrite.putExtra("useMacaron", useMacaron);
        }

        // The write result comes back under REQ_MOVE_ASK_WRITE and only shows a toast.
        startActivityForResult(moveAskWrite, REQ_MOVE_ASK_WRITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The macaron dialog continues only on result code 29814 with data. Any other result drops
        // the ask.
        if (requestCode == REQ_ASK_WRITE_SETTING && resultCode == 29814 && data != null) {
            // A missing count gives 0, so moveWrite then starts a free ask.
            Long useCount = data.getLongExtra("data", 0L);
            boolean isStore = data.getBooleanExtra("isStore", false);
            // Choosing the store opens the charge screen and returns early, so no ask is written.
            if (isStore) {
                //마카롱스토어 이동
                Intent moveIntent = new Intent(this, MacaronChargeActivity.class);
                startActivityForResult(moveIntent, REQ_MOVE_STORE);
                return;
            }
            moveWrite(useCount);
        }
        // owner is reloaded from AKApplication after the store closes, whatever its result code.
        if (requestCode == REQ_MOVE_STORE) {
            owner = AKApplication.getCurrentMember();
        }
        // A missing result intent counts as not open.
        if (requestCode == REQ_MOVE_ASK_WRITE && resultCode == AskWriteActivity.REQ_WRITE_COMPLETE) {
            boolean isOpen = false;
            if (data != null) isOpen = data.getBooleanExtra("isOpen", false);
            if (isOpen) {
                AKToast.show(getString(R.string.askOneCompleteOpenToastMsg, member.getName()));
            } else {
                AKToast.show(getString(R.string.askOneCompleteToastMsg, member.getName()));
            }
        }
        // Only the same result code 29814 confirms the unfollow. Other results leave the follow as
        // it was.
        if (requestCode == REQ_FOLLOW_CANCEL && resultCode == 29814) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("상대방피드")
                    .setAction("팔로우 취소").build());
            // Removes the follow between member and owner.
            Call<RetroResponse<Boolean>> request = FriendManager.api(this).removeFriend(member.getId(), owner.getId());
            request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                @Override
                public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                    Boolean result = response.body().getResult();
                    // Mirrors the follow success path. The count goes down by one, for example
                    // from 11 to 10, and the button and tab 0 are updated.
                    if (result) {
                        //팔로우상태로 변경
                        member.setMyFriends(false);
                        followBtnTxt.setText(getString(R.string.followerTxt));

                        --followerCount;
                        myCountTxt.setText(getString(R.string.myCountTxt, String.valueOf(followerCount), String.valueOf(answerCount)));

                        followBtnTxt.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.profile_follow_icon), null, null);

                        //0번탭 상태도 변화
                        if (adapter != null) {
                            AKBaseFragment fragment = adapter.getItem(0);
                            if (fragment != null && fragment instanceof AnswerFragment) {
                                ((AnswerFragment) fragment).setFollowState(false);
                                ((AnswerFragment) fragment).setMember(member);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the code and intent to setResult, so this activity's caller receives them when the
     * screen finishes.
     */
    public void notifyMemberChanged(int resultCode, Intent intent) {
        setResult(resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Holds two AnswerFragment instances for member, one per tab. getItem returns the stored
     * instances, so the activity and the pager share the same objects.
     */
    private class UserProfileAdapter extends FragmentPagerAdapter {
        private List<AKBaseFragment> items;

        public UserProfileAdapter(FragmentManager fm) {
            super(fm);
            // items has no initializer, so it is always null here and a new list is created.
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(AnswerFragment.getFragment(member));
            items.add(AnswerFragment.getFragment(member));
        }

        @Override
        public AKBaseFragment getItem(int position) {
            // A position past the end returns null.
            return (position < items.size()) ? items.get(position) : null;
        }

        @Override
        public int getCount() {
            return (items != null) ? items.size() : 0;
        }
    }
}
