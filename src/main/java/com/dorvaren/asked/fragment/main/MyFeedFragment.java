/*
 * Builds the signed-in member's own feed screen: a profile header with counts, a write button,
 * archive and refused-question shortcuts, and a two-page pager from MyFeedFragmentAdapter bound to
 * a TabLayout. settingUI fills the header from the cached current member, then fills it again when
 * a MemberManager request returns; that response also replaces the application-wide current
 * member. Child pages report actions through onClick, and the fragment forwards many of them to a
 * parent ItemClickListener, so that listener must be set before any action arrives. Data for the
 * visible page is loaded once, by loadData or by onCreateView, whichever runs last, using the
 * dataLoaded and isFirstLoad flags.
 */
package com.dorvaren.asked.fragment.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AskWriteActivity;
import com.dorvaren.asked.activity.ask.MyRefuseAskActivity;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.scrap.ScrapActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.DrawableClickListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.NewsPostDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.fragment.main.adapter.MyFeedFragmentAdapter;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.SwipeableViewPager;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment serves as the ItemClickListener and data-load listener passed to the adapter, with
 * empty data-load callbacks, and as an AppBarLayout offset listener that is registered only
 * between onResume and onPause.
 */
public class MyFeedFragment extends AKBaseFragment implements ItemClickListener, OnDataLoadListener, AppBarLayout.OnOffsetChangedListener {

    // requestCode - 마카롱 사용 질문쓰기
    private final static int REQ_ASK_WRITE_SETTING = 26214;

    // requestCode - 질문쓰기 화면 이동
    private final static int REQ_MOVE_ASK_WRITE = 12821;

    // requestCode - 마카롱 충전하기 이동
    private final int REQ_MOVE_STORE = 25460;

    // requestCode - 스크랩 이동
    private final int REQ_MOVE_SCRAP = 4212;

    // requestCode - 내 거절리스트 이동
    private final static int REQ_REFUSE_LIST = 17236;

    // 자식 -> 부모 데이터 전달 인터페이스.
    private ItemClickListener itemClickListener;

    // 현재 로그인 유저
    private MemberDTO owner;

    // 상단 유저 프로필 컨트롤
    private ImageView myProfileImg;
    /**
     * The compound drawables of this view are tinted with the feed color, and tapping its right
     * drawable opens the share chooser.
     */
    private TextView myName;
    private TextView myCountTxt;
    private TextView myMention;
    private MaterialRippleLayout writeBtn;
    private TextView writeBtnTxt;
    private MaterialRippleLayout scrapMoveBtn;
    private TextView refuseCountTxt;
    private MaterialRippleLayout myRefuseBtn;

    // 두단 탭
    private TabLayout tabs;
    private TextView newAskTab;
    private TextView answerTab;

    // 두단 피드뷰
    private SwipeableViewPager akViewPager;
    private MyFeedFragmentAdapter pagerAdapter;

    // 상단 UI 설정을 위한 카운트
    private long answerCount = 0;
    /**
     * Counts start at zero and are overwritten only when the member reports a non-null value, so a
     * null field keeps the last shown number. askCount also sets the first tab's label, and
     * refuseCount decides whether the refused-list button opens a screen.
     */
    private long askCount = 0;
    private long followerCount = 0;
    private long refuseCount = 0;

    // 데이터 로딩 상태
    private boolean dataLoaded = false;
    /**
     * dataLoaded records that loadData has been called. isFirstLoad stays true until a page load
     * actually runs, so onCreateView can perform a load that loadData had to skip because the
     * pager did not exist yet.
     */
    private boolean isFirstLoad = true;

    private AppBarLayout appBarLayout;

    public MyFeedFragment() {
    }

    /**
     * The listener is stored only in the field, not in the arguments Bundle. After the system
     * recreates the fragment this field is null, and onCreateView then falls back to the host
     * activity if that activity implements ItemClickListener.
     */
    public static MyFeedFragment getFragment(ItemClickListener listener) {
        MyFeedFragment f = new MyFeedFragment();
        f.itemClickListener = listener;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_feed_fragment, null);

        // 현재 멤버 프로필.
        owner = AKApplication.getCurrentMember();
        // An explicitly supplied listener takes priority. The activity is used only when nothing
        // was set, and if neither exists the field stays null.
        if (itemClickListener == null && getActivity() instanceof ItemClickListener) {
            itemClickListener = (ItemClickListener) getActivity();
        }

        appBarLayout = setView(appBarLayout, R.id.appBarLayout);
        tabs = setView(tabs, R.id.tabs);

        myProfileImg = setView(myProfileImg, R.id.myProfileImg);
        myName = setView(myName, R.id.myName);
        myCountTxt = setView(myCountTxt, R.id.myCountTxt);
        myMention = setView(myMention, R.id.myMention);
        writeBtn = setView(writeBtn, R.id.writeBtn);
        writeBtnTxt = setView(writeBtnTxt, R.id.writeBtnTxt);
        scrapMoveBtn = setView(scrapMoveBtn, R.id.scrapMoveBtn);
        refuseCountTxt = setView(refuseCountTxt, R.id.refuseCountTxt);
        myRefuseBtn = setView(myRefuseBtn, R.id.myRefuseBtn);

        akViewPager = setView(akViewPager, R.id.akViewPager);

        // 1. pager 설정
        if (pagerAdapter == null) {
            // The adapter is created once per fragment instance and reused when the view is
            // rebuilt, so its pages survive view recreation. The cast requires the host activity
            // to be MainActivity.
            pagerAdapter = new MyFeedFragmentAdapter((MainActivity) getActivity(), getActivity(), this, owner, this, tracker);
        }

        akViewPager.setAdapter(pagerAdapter);
        akViewPager.setCurrentItem(0);

        // 2. tab 설정
        tabs.setupWithViewPager(akViewPager);

        // getMyFeedColor is prefixed with '#' before Color.parseColor, so it must return hex
        // digits without a hash. An unparsable value makes parseColor throw
        // IllegalArgumentException.
        tabs.setSelectedTabIndicatorColor(Color.parseColor("#" + AKApplication.getMyFeedColor(getContext())));

        // 3. 현재 tab 데이터 로딩
        if (isFirstLoad && dataLoaded) {
            pagerAdapter.getItem(akViewPager.getCurrentItem()).loadData();
            isFirstLoad = false;
        }

        // getCompoundDrawables returns left, top, right and bottom, with null for empty slots.
        // Each present drawable is tinted in place with SRC_IN.
        for (Drawable drawable : myName.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#" + AKApplication.getMyFeedColor(getActivity())), PorterDuff.Mode.SRC_IN));
            }
        }

        // 탭에 커스텀 아이콘 설정
        setTabIcon();

        // 클릭 이벤트 설정
        setEvent();

        // 탭 사이즈 지정
        wrapTabIndicatorToTitle(tabs, Util.dpToPx(getContext(), 40), Util.dpToPx(getContext(), 40));

        return rootView;
    }


    private void setEvent() {
        // 1. pager 스와이프 이벤트
        akViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every selection, including a return to a page already shown, calls loadData on
                // that page.
                pagerAdapter.getItem(position).loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 마이네임 클릭시 사용자 공유화면
        myName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(myName) {
            @Override
            public boolean onDrawableClick() {
                // The share subject is built from the owner's name and the body from the owner's
                // sign-in id, through string resources. Returning true consumes the touch.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareDescriptionTxt, owner.getName()));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareUrlTxt, owner.getSigninId()));

                Intent chooserIntent = Intent.createChooser(sharingIntent, getString(R.string.sharedPopupTitle));
                startActivity(chooserIntent);

                return true;
            }
        });

        // 글쓰기 화면 이동 버튼
        writeBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // 마카롱 사용 하면 글 작성후 케이스
                if (owner.isPaidType() != null && owner.isPaidType()) {
                    Intent popupIntent = new Intent(getActivity(), AKDialogActivity.class);
                    popupIntent.putExtra("txtTitle", getString(R.string.askUserMacaronPopupTitle));

                    // The default is 2 and rises to the member's minimum point only when that is
                    // larger. For example, getMinPoint 5 gives 5 and getMinPoint 1 gives 2. The
                    // same value appears in the popup text and is passed as the popup's default
                    // count.
                    Long minCount = 2l;
                    if (owner.getMinPoint() > minCount) {
                        minCount = owner.getMinPoint();
                    }

                    popupIntent.putExtra("txtContent", getString(R.string.minMacaronCount
                            , owner.getName(), String.valueOf(minCount)));
                    popupIntent.putExtra("defaultCount", minCount);

                    popupIntent.putExtra("popupStyles", true);
                    popupIntent.putExtra("btnNegative", getString(R.string.btnCancel));
                    popupIntent.putExtra("btnPositive", getString(R.string.btnConfirm));

                    popupIntent.putExtra("data", owner);
                    // The popup's answer comes back to the REQ_ASK_WRITE_SETTING branch of
                    // onActivityResult, which either opens the charge screen or calls moveWrite
                    // with the chosen count.
                    startActivityForResult(popupIntent, REQ_ASK_WRITE_SETTING);
                }
                // 마카롱 미사용 글쓰기 이동
                else {
                    // Passing zero means moveWrite adds no useMacaron extra.
                    moveWrite(0l);
                }
            }
        });

        // 보관함 이동
        scrapMoveBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent scrapIntent = new Intent(getActivity(), ScrapActivity.class);
                startActivityForResult(scrapIntent, REQ_MOVE_SCRAP);
            }
        });

        // 거절한 질문 이동
        myRefuseBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // With no refused questions, a toast is shown instead of opening the list.
                if (refuseCount <= 0) {
                    AKToast.show(getString(R.string.refuseEmptyTxt));
                }

                else {
                    Intent refuseIntent = new Intent(getActivity(), MyRefuseAskActivity.class);
                    startActivityForResult(refuseIntent, REQ_REFUSE_LIST);
                }
            }
        });
    }

    /**
     * Both the asker and the answerer are new MemberDTOs that carry only the owner's id, while the
     * full owner object is sent separately as "member". useMacaron is attached only when positive:
     * 3 is sent, and 0 is left out. A REQ_WRITE_COMPLETE result then triggers a toast, a header
     * redraw and a refresh of page 0.
     */
    private void moveWrite(Long useMacaron) {
        PostDTO askPost = new PostDTO();

        // 질문자와 답변자를 나로 설정
        MemberDTO registrant = new MemberDTO(owner.getId());
        MemberDTO answerRegistrant = new MemberDTO(owner.getId());

        askPost.setRegistrant(registrant);
        askPost.setAnswerRegistrant(answerRegistrant);

        Intent writeIntent = new Intent(getActivity(), AskWriteActivity.class);
        writeIntent.putExtra("post", askPost);
        writeIntent.putExtra("member", owner);

        if (useMacaron > 0)
            writeIntent.putExtra("useMacaron", useMacaron);

        startActivityForResult(writeIntent, REQ_MOVE_ASK_WRITE);
    }

    /**
     * Handles actions from child pages. 6 and 4 redraw the header without reloading the photo,
     * refresh page 0 or page 1, then send 45 to the parent. 3 and 7 only redraw the header. 45 and
     * 50 pass straight through. 2 forwards a NewsPostDTO as action 48 and ignores any other
     * object. Unlisted actions do nothing.
     */
    @Override
    public void onClick(CoreModel object, int action) {
        switch (action) {
            case 6:
                settingUI(false);
                refreshTab(0);
                itemClickListener.onClick(null, 45);
                break;

            case 4:
                settingUI(false);
                refreshTab(1);
                itemClickListener.onClick(null, 45);
                break;

            case 3:
            case 7:
                settingUI(false);
                break;

            case 45:
                itemClickListener.onClick(null, 45);
                break;

            // notice action
            case 2:
                NewsPostDTO p = null;

                if (object != null && object instanceof NewsPostDTO) {
                    p = (NewsPostDTO) object;
                }

                if (p != null) {
                    itemClickListener.onClick(p, 48);
                }

                break;

            case 50:
                itemClickListener.onClick(null, 50);
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {

    }

    /**
     * Each call re-reads the cached member and redraws the header, photo included. A page load
     * happens only on the first call made while the adapter and pager exist.
     */
    @Override
    public void loadData() {
        owner = AKApplication.getCurrentMember();

        settingUI(true);

        // 데이터를 아직 안불렀다면
        if (pagerAdapter != null && akViewPager != null && !dataLoaded) {
            pagerAdapter.getItem(akViewPager.getCurrentItem()).loadData();
            dataLoaded = true;
            isFirstLoad = false;
        }

        else {
            dataLoaded = true;
        }
    }

    // 탭에 커스텀 아이콘 설정
    private void setTabIcon() {
        newAskTab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.depth_tab_title, null);

        // With askCount 3 the label reads as the newAskTxt string followed by a space and 3. With
        // a count of 0 only the plain string is shown.
        if (askCount > 0) {
            newAskTab.setText(getString(R.string.newAskTxt) + " " + askCount);
        }

        else {
            newAskTab.setText(getString(R.string.newAskTxt));
        }

        newAskTab.setGravity(Gravity.CENTER);
        tabs.getTabAt(0).setCustomView(newAskTab);

        answerTab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.depth_tab_title, null);
        answerTab.setText(getString(R.string.answerTxt));
        answerTab.setGravity(Gravity.CENTER);
        tabs.getTabAt(1).setCustomView(answerTab);
    }

    /**
     * Does nothing unless the fragment is attached. It fills the header from the cached owner,
     * then always requests the member again and redraws counts, the first tab label, the refuse
     * count and the mention when the response arrives. isPhotoRefresh controls only the Glide
     * reload; the request runs either way.
     */
    public void settingUI(boolean isPhotoRefresh) {
        if (isAdded()) {
            // 4. 개인 프로필 초기화
            if (owner.getAskCompleteCount() != null)
                answerCount = owner.getAskCompleteCount();

            if (owner.getNewAskCount() != null)
                askCount = owner.getNewAskCount();

            if (owner.getNegativeAskCount() != null)
                refuseCount = owner.getNegativeAskCount();

            if (owner.getFollowerCount() != null)
                followerCount = owner.getFollowerCount();

            // The first format argument is the follower count and the second is the answer count.
            myCountTxt.setText(getString(R.string.myCountTxt, String.valueOf(followerCount), String.valueOf(answerCount)));
            refuseCountTxt.setText(String.valueOf(refuseCount));

            // 마카롱 사용 질문 작성일때
            if (owner.isPaidType() != null && owner.isPaidType()) {
                writeBtnTxt.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.profile_macaron_ask_icon), null, null);
            }

            // 마카롱 미사용 질문 작성일때
            else {
                writeBtnTxt.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.profile_ask_icon), null, null);
            }

            // 프로필 이미지 갱신
            if (isPhotoRefresh) {
                // With an image path, the photo is circle-cropped, shows the default image while
                // loading, and the transformed resource is cached on disk. Without a path, the
                // default drawable is loaded with no crop.
                if (StringUtil.notEmpty(owner.getProfileImagePath())) {
                    Glide.with(this).load(AKApplication.getImageUrl(owner.getProfileImagePath()))
                            .apply(new RequestOptions().placeholder(R.drawable.default_profile_img)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                                    .circleCrop())
                            .into(myProfileImg);
                }

                else {
                    Glide.with(this).load(R.drawable.default_profile_img).into(myProfileImg);
                }
            }

            if (StringUtil.notEmpty(owner.getName())) {
                myName.setText(owner.getName());
            }

            myMention.setLinkTextColor(Color.parseColor("#" + AKApplication.getMyFeedColor(getActivity())));
            if (StringUtil.notEmpty(owner.getMention())) {
                myMention.setText(owner.getMention());
            }

            // The zoom listener is attached only when a path exists. A listener set earlier is not
            // removed if the path later becomes empty.
            if (StringUtil.notEmpty(owner.getProfileImagePath())) {
                myProfileImg.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onClicked(View v) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("마이피드")
                                .setAction("프로필사진 확대보기")
                                .build());

                        Intent imgIntent = new Intent(getActivity(), ImageDetailActivity.class);
                        imgIntent.putExtra("photoUrl", AKApplication.getImageUrl(owner.getProfileImagePath()));
                        startActivity(imgIntent);
                    }
                });
            }

            // The owner's id is passed as both arguments of getMember.
            Call<RetroResponse<MemberDTO>> request = MemberManager.api(getActivity()).getMember(owner.getId(), owner.getId());
            request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, getActivity()) {
                @Override
                public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, final Response<RetroResponse<MemberDTO>> response) {
                    // The owner field and the global current member are replaced as soon as the
                    // response arrives. Only the view update below is skipped if the fragment has
                    // been detached.
                    owner = response.body().getResult();

                    // 전역 현재 멤버 갱신.
                    AKApplication.setCurrentMember(owner);

                    if (owner.getAskCompleteCount() != null) answerCount = owner.getAskCompleteCount();
                    if (owner.getNewAskCount() != null) askCount = owner.getNewAskCount();
                    if (owner.getFollowerCount() != null) followerCount = owner.getFollowerCount();
                    if (owner.getNegativeAskCount() != null) refuseCount = owner.getNegativeAskCount();

                    // UI 스레드에서 갱신
                    UIHandler.postUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached while the request was in flight,
                            // and getString would then throw IllegalStateException.
                            if (!isAdded()) return;
                            myCountTxt.setText(getString(R.string.myCountTxt, String.valueOf(followerCount), String.valueOf(answerCount)));

                            if (askCount > 0) {
                                newAskTab.setText(getString(R.string.newAskTxt) + " " + askCount);
                            }

                            else {
                                newAskTab.setText(getString(R.string.newAskTxt));
                            }

                            refuseCountTxt.setText(String.valueOf(refuseCount));
                            // Unlike the first fill, the mention is set here even when it is empty
                            // or null, which clears the displayed text.
                            myMention.setText(owner.getMention());
                        }
                    });
                }
            });
        }
    }

    // startActivityForResult 콜백
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 마카롱 질문 작성 세팅 팝업
        if (requestCode == REQ_ASK_WRITE_SETTING) {
            // Only result code 29814 with an Intent counts as confirmation. "data" holds the
            // chosen count, defaulting to 0, and "isStore" sends the user to the charge screen
            // instead of the write screen.
            if (resultCode == 29814 && data != null) {
                Long macaron = data.getLongExtra("data", 0);
                boolean isStore = data.getBooleanExtra("isStore", false);

                // 마카롱 구매
                if (isStore) {
                    Intent intent = new Intent(getActivity(), MacaronChargeActivity.class);
                    startActivityForResult(intent, REQ_MOVE_STORE);
                }

                else {
                    moveWrite(macaron);
                }
            }
        }

        // 마카롱 충전화면 다녀오면
        else if (requestCode == REQ_MOVE_STORE) {
            // After the charge screen only the cached owner is re-read; the header is not redrawn
            // here.
            owner = AKApplication.getCurrentMember();
        }

        // 질문쓰기화면 다녀오면
        else if (requestCode == REQ_MOVE_ASK_WRITE) {
            // The toast wording follows the "isOpen" extra, which is false when no Intent comes
            // back. The header and page 0 are refreshed afterwards.
            if (resultCode == AskWriteActivity.REQ_WRITE_COMPLETE) {
                boolean isOpen = false;

                if (data != null) {
                    isOpen = data.getBooleanExtra("isOpen", false);
                }

                if (isOpen) {
                    AKToast.show(getString(R.string.askOneCompleteOpenToastMsg, owner.getName()));
                }

                else {
                    AKToast.show(getString(R.string.askOneCompleteToastMsg, owner.getName()));
                }

                settingUI(false);
                refreshTab(0);
            }
        }

        // 스크랩화면 다녀오면.
        else if (requestCode == REQ_MOVE_SCRAP) {
            // Result codes 52 and 53 are passed to the parent unchanged as actions of the same
            // number.
            if (resultCode == 52) {
                itemClickListener.onClick(null, 52);
            }

            if (resultCode == 53) {
                itemClickListener.onClick(null, 53);
            }

            if (resultCode == 54) {
                MainSyncModel sync = null;
                boolean isQnaModify = false;
                boolean isNewsModify = false;

                if (data != null) {
                    sync = (MainSyncModel) data.getSerializableExtra("sync");
                    isQnaModify = data.getBooleanExtra("isQnaModify", false);
                    isNewsModify = data.getBooleanExtra("isNewsModify", false);
                }

                // 동기화 정보가 있으면
                if (sync != null) {
                    if (sync.isFollow() != null) {
                        itemClickListener.onClick(null, 45);
                        itemClickListener.onClick(null, 50);
                    }

                    else {
                        // follow unchanged - qna modify
                        if (isQnaModify) {
                            itemClickListener.onClick(null, 55);
                        }

                        // follow unchanged - news modify
                        if (isNewsModify) {
                            refreshTab(1);
                            itemClickListener.onClick(null, 45);
                        }
                    }
                }

                // 동기화 정보가 없으면
                else {
                    if (isQnaModify) {
                        itemClickListener.onClick(null, 55);
                    }

                    if (isNewsModify) {
                        refreshTab(1);
                        itemClickListener.onClick(null, 45);
                    }
                }

                // Together with the branches above, when follow is unchanged or there is no sync,
                // 55 is sent exactly once: earlier if isQnaModify is true, here if it is false.
                // When follow changed, 55 is sent only when isQnaModify is false.
                if (!isQnaModify) {
                    itemClickListener.onClick(null, 55);
                }
            }
        }

        // 거절리스트 다녀오면
        else if (requestCode == REQ_REFUSE_LIST) {
            // Result code 10 always redraws the header. The answer page is refreshed and 45 is
            // sent only when "isWriteOk" is true.
            if (resultCode == 10) {
                settingUI(false);
                boolean isWriteOk = false;

                if (data != null) {
                    isWriteOk = data.getBooleanExtra("isWriteOk", isWriteOk);
                }

                // 답변 탭 갱신
                if (isWriteOk) {
                    refreshTab(1);
                    itemClickListener.onClick(null, 45);
                }
            }
        }

        // 그 외 요청은 현재 탭으로 전달
        else if (pagerAdapter != null) {
            // A non-null adapter means onCreateView has run, and that same method set akViewPager.
            pagerAdapter.getItem(akViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDataLoadStart() {

    }

    @Override
    public void onDataLoadComplete() {

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 means the app bar is fully expanded. At that point the pager withdraws any
        // request that stops its parents from intercepting touches.
        if (verticalOffset == 0) {
            akViewPager.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only page 1 receives resume and pause from this fragment; page 0 gets no lifecycle calls
        // from here.
        if (pagerAdapter != null) {
            pagerAdapter.getItem(1).onResume();
        }

        // This pairs with the removal in onPause, so the listener is active only while the
        // fragment is resumed. appBarLayout must already have been set by onCreateView.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        if (pagerAdapter != null) {
            // Page 1 is paused before the fragment's own super.onPause, the reverse of the order
            // used in onResume.
            pagerAdapter.getItem(1).onPause();
        }
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            // The adapter is released only when the fragment itself is destroyed, not when its
            // view is, which matches its reuse across view recreation.
            pagerAdapter.onDestory();
        }
    }

    @Override
    public void scrollTop() {
        if (akViewPager != null) {
            // Forwards the request to whichever page is currently shown.
            pagerAdapter.getItem(akViewPager.getCurrentItem()).scrollTop();
        }
    }

    @Override
    public void refreshTab(int position) {
        if (pagerAdapter != null) {
            // position must be a valid page index, 0 or 1, for getItem.
            pagerAdapter.getItem(position).onRefresh();
        }
    }

    @Override
    public void refresh() {
        if (pagerAdapter != null) {
            // The work is posted to the UI thread and the adapter is checked again inside, because
            // the Runnable runs later. The header is redrawn without the photo, then every page is
            // refreshed through allRefresh.
            UIHandler.postUiThread(new Runnable() {
                @Override
                public void run() {
                    settingUI(false);
                    if (pagerAdapter != null) {
                        pagerAdapter.allRefresh();
                    }
                }
            });
        }
    }

    @Override
    public void asyncPost(NewsPostDTO post) {
        if (pagerAdapter != null) {
            // Only the second page receives the post.
            pagerAdapter.getItem(1).asyncPost(post);
        }
    }

    @Override
    public void myFeedAskChanged() {
        // The cached member is re-read and the full header is redrawn, photo included, but only
        // once the adapter exists and a member is cached.
        if (pagerAdapter != null) {
            owner = AKApplication.getCurrentMember();
            if (owner != null) {
                settingUI(true);
            }
        }
    }

    @Override
    public void notiRefresh() {
        if (pagerAdapter != null) {
            // Like refresh, but only page 0 is refreshed after the header is redrawn.
            UIHandler.postUiThread(new Runnable() {
                @Override
                public void run() {
                    settingUI(false);
                    if (pagerAdapter != null) {
                        pagerAdapter.getItem(0).onRefresh();
                    }
                }
            });
        }
    }

    @Override
    public void setCurrentPosition(int position) {
        // The item is changed only when it differs from the current one. The page-change listener
        // then calls loadData on the newly selected page.
        if (akViewPager != null && akViewPager.getCurrentItem() != position) {
            akViewPager.setCurrentItem(position);
        }
    }

}
