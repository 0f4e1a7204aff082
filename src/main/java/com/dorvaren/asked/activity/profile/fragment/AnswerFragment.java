/*
 * Shows the answered posts of the profile member in a refreshable list and handles every action a
 * row can raise: rating, scrapping, sharing, viewing images, peeking, opening the asker's profile
 * and reporting. Loading is coordinated between loadData and onCreateView through two flags, so
 * the first refresh runs once, whichever of the two is called first. A row click stores its item
 * in newsPost and post, and later dialog results in onActivityResult act on that stored item. Each
 * change is added to a local list of posts and sent with a MainSyncModel to the hosting
 * UserProfileActivity through notifyMemberChanged.
 */
package com.dorvaren.asked.activity.profile.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.NewsPostDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.post.ReportPostDTO;
import com.dorvaren.asked.dto.post.ScrapPostDTO;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.fragment.main.chlid.adapter.AnswerAdapter;
import com.dorvaren.asked.fragment.main.chlid.view.AdvertiseIntegrationView;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the click listener and the data-load listener for its own AnswerAdapter, which is why
 * the adapter is built with this fragment passed in twice.
 */
public class AnswerFragment extends AKBaseFragment implements ItemClickListener, OnDataLoadListener
{



    /**
     * Request codes let onActivityResult tell the results of the launched screens apart, so each
     * value here must stay distinct from the others.
     */
    private final int REQ_ASK_WRITE_SETTING     = 26195;
    private final int REQ_REPORT_SELECT_POPUP   = 6464;
    private final int REQ_MOVE_PROFILE          = 25941;
    private final int REQ_MOVE_POST_DETAIL      = 9109;
    private final int REQ_MOVE_SNEACK_POPUP     = 4467;
    private final int REQ_MACARON_LACK_POPUP    = 4451;


    /**
     * Sets member directly instead of using arguments, so callers must use this factory;
     * onCreateView and the click handlers dereference member without a null check.
     */
    public static AnswerFragment getFragment(MemberDTO member) {
        AnswerFragment fragment = new AnswerFragment();
        fragment.member = member;
        return fragment;
    }

    /**
     * dataLoaded records that loadData has been called, and isFirstLoad makes sure onCreateView
     * runs the deferred first refresh only once; isVisible tracks the slide state of the bottom
     * ask button, not the fragment's visibility.
     */
    private boolean dataLoaded      = false;
    private boolean isFirstLoad     = true;
    private boolean isVisible       = true;

    /**
     * owner is the signed-in user taken from AKApplication, and member is the profile being
     * viewed; server calls send owner's id as the acting user.
     */
    private MemberDTO           owner;
    private MemberDTO           member;
    /**
     * Hold the row most recently clicked; later dialog results such as report, peek or detail
     * changes act on whatever these hold at that moment.
     */
    private NewsPostDTO         newsPost;
    private PostDTO             post;
    /**
     * Collects every post changed here; setPost adds to it, and notifyMemberChanged sends it to
     * the host only when it is non-empty.
     */
    private List<PostDTO>       posts;
    /**
     * Sync data returned to the host, holding the follow state and changed posts; it is created
     * anew in each onCreateView.
     */
    private MainSyncModel       model;


    private RecyclerView            recycler;
    private SwipeRefreshLayout      swipeRefresh;
    private LinearLayoutManager     linearLayoutManager;
    private AnswerAdapter           adapter;


    private TextView                bottomAskBtnTxt;

    private MaterialRippleLayout    bottomAskBtn;
    private MaterialRippleLayout    emptyBtn;

    private View            emptyView;
    private TextView        emptyTitle;
    private TextView        emptyBtnTxt;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        // owner must be non-null here, because owner.getId() is read without a check when the
        // adapter is built.
        rootView        = inflater.inflate(R.layout.child_my_list_view, null);
        owner           = AKApplication.getCurrentMember();

        model           = new MainSyncModel();

        recycler        = setView(recycler, R.id.recycler);
        swipeRefresh    = setView(swipeRefresh, R.id.swipeRefresh);
        bottomAskBtn    = setView(bottomAskBtn, R.id.bottomAskBtn);
        bottomAskBtnTxt = setView(bottomAskBtnTxt, R.id.bottomAskBtnTxt);
        emptyView       = setView(emptyView, R.id.emptyView);
        emptyTitle      = setView(emptyTitle, R.id.emptyTitle);
        emptyBtn        = setView(emptyBtn, R.id.emptyBtn);
        emptyBtnTxt     = setView(emptyBtnTxt, R.id.emptyBtnTxt);


        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        // Assuming the feed color is six hex digits, it becomes #RRGGBB; Color.parseColor throws
        // IllegalArgumentException on any other form.
        swipeRefresh.setColorSchemeColors(Color.parseColor("#"+ AKApplication.getUserFeedColor(getActivity())));

        // The adapter outlives the view, so a recreated view only reattaches it and keeps its
        // loaded rows without another refresh.
        if(adapter == null)
        {
            adapter = new AnswerAdapter(getActivity(), member, owner.getId(), 300, true, this, this);
            // Runs the refresh deferred by loadData: if loadData ran before the view existed it
            // only set dataLoaded, so the first load happens here and isFirstLoad stops it from
            // repeating on later recreations.
            if(isFirstLoad && dataLoaded)
            {
                swipeRefresh.setRefreshing(true);
                adapter.refresh();
                isFirstLoad = false;
            }
            recycler.setAdapter(adapter);
        }
        else
        {
            recycler.setAdapter(adapter);
        }

        // isPaidType returns a Boolean, and the null check keeps unboxing from throwing; null is
        // treated the same as false.
        if(member.isPaidType() != null && member.isPaidType())
            bottomAskBtnTxt.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.profile_bottom_macaron_ask_icon), null, null, null);
        else
            bottomAskBtnTxt.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.profile_bottom_ask_icon), null, null, null);

        ViewCompat.setBackgroundTintMode(bottomAskBtn, PorterDuff.Mode.MULTIPLY);
        // Prefixing e6 to the six-digit color makes #AARRGGBB with alpha 0xE6, about 90% opacity,
        // so the button is a little lighter than the refresh spinner color.
        ViewCompat.setBackgroundTintList(bottomAskBtn, ColorStateList.valueOf(Color.parseColor("#e6"+AKApplication.getUserFeedColor(getActivity()))));


        initEmptyView();


        setEvent();

        return rootView;

    }

    /**
     * Sets the text and tint of the placeholder shown by onDataLoadComplete when the list has no
     * content rows.
     */
    private void initEmptyView()
    {

        emptyTitle.setText(getString(R.string.answerEmptyTitleTxt));
        emptyBtnTxt.setText(getString(R.string.btnAsk));

        ViewCompat.setBackgroundTintMode(emptyBtnTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(emptyBtnTxt, ColorStateList.valueOf(Color.parseColor("#"+AKApplication.getUserFeedColor(getActivity()))));

    }



    /**
     * Wires pull-to-refresh, the bottom button's hide and show on scroll, and the two ask buttons;
     * it needs the views bound in onCreateView first.
     */
    private void setEvent()
    {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // With no adapter there is nothing to reload, so the spinner is stopped at once;
                // otherwise it keeps spinning until onDataLoadComplete.
                if(adapter != null)
                    adapter.refresh();
                else
                    swipeRefresh.setRefreshing(false);
            }
        });

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Counts are read on each scroll state change; pastVisibleItems + visibleItemCount
                // is one past the last visible position.
                int visibleItemCount    = linearLayoutManager.getChildCount();
                int totalItemCount      = linearLayoutManager.getItemCount();
                int pastVisibleItems    = linearLayoutManager.findFirstVisibleItemPosition();

                if(newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    if(recycler.canScrollVertically(1))  // 아래로 스크롤 되면 빠져 나옴
                        slideDown(bottomAskBtn);
                }
                else if(newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    // Shows the button again only when the list stops before its end; for example,
                    // first visible 5, 3 visible, 20 total gives 8 < 20, so it slides up, while at
                    // 17 + 3 = 20 it is left as it was.
                    if ((pastVisibleItems + visibleItemCount) < (totalItemCount))
                    {
                        // Makes the button visible before the slide, since translation alone does
                        // not show a view that was hidden.
                        if(!bottomAskBtn.isShown())
                            bottomAskBtn.setVisibility(View.VISIBLE);
                        slideUp(bottomAskBtn);
                    }
                }

            }
        });

        bottomAskBtn.setOnClickListener(new OnOneClickListener()
        {
            @Override
            public void onClicked(View v)
            {
                // Paid members go through a count dialog first, and its result returns under
                // REQ_ASK_WRITE_SETTING; free members go straight to the write screen with option
                // 0.
                if(member.isPaidType() != null && member.isPaidType())
                {
                    Intent intent = new Intent(getActivity(), AKDialogActivity.class);
                    intent.putExtra("txtTitle", getString(R.string.askUserMacaronPopupTitle));

                    // The default count is at least 2: a minimum point of 5 gives 5, and a minimum
                    // point of 1 keeps 2.
                    Long minMacaron = 2L;

                    if(member.getMinPoint() > minMacaron)
                        minMacaron = member.getMinPoint();

                    intent.putExtra("txtContent", getString(R.string.minMacaronCount, member.getName(), String.valueOf(minMacaron)));
                    intent.putExtra("defaultCount", minMacaron);
                    intent.putExtra("popupStyles", true);
                    intent.putExtra("btnNegative", getString(R.string.btnCancel));
                    intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                    intent.putExtra("data", member);
                    startActivityForResult(intent, REQ_ASK_WRITE_SETTING);
                }
                else
                {
                    // moveWrite lives on UserProfileActivity, so under any other host the tap does
                    // nothing.
                    if(getActivity() != null && getActivity() instanceof UserProfileActivity)
                        ((UserProfileActivity) getActivity()).moveWrite(0L);
                }
            }
        });


        // Repeats the bottom button's flow for the empty placeholder's button; a change to either
        // handler should be made to both.
        emptyBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v)
            {
                if(member.isPaidType() != null && member.isPaidType())
                {
                    Intent intent = new Intent(getActivity(), AKDialogActivity.class);
                    intent.putExtra("txtTitle", getString(R.string.askUserMacaronPopupTitle));

                    Long minMacaron = 2L;

                    if(member.getMinPoint() > minMacaron)
                        minMacaron = member.getMinPoint();

                    intent.putExtra("txtContent", getString(R.string.minMacaronCount, member.getName(), String.valueOf(minMacaron)));
                    intent.putExtra("defaultCount", minMacaron);
                    intent.putExtra("popupStyles", true);
                    intent.putExtra("btnNegative", getString(R.string.btnCancel));
                    intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                    intent.putExtra("data", member);
                    startActivityForResult(intent, REQ_ASK_WRITE_SETTING);
                }
                else
                {
                    if(getActivity() != null && getActivity() instanceof UserProfileActivity)
                        ((UserProfileActivity) getActivity()).moveWrite(0L);
                }
            }
        });
    }


    /**
     * Called by the host to start the first load; the current member is re-read here so later
     * calls use the latest signed-in user.
     */
    @Override
    public void loadData()
    {

        owner = AKApplication.getCurrentMember();

        // A refresh starts only once, and only after the view exists, since the adapter is created
        // in onCreateView; before that it just sets dataLoaded so onCreateView runs the load.
        if(adapter != null && !dataLoaded)
        {
            swipeRefresh.setRefreshing(true);
            adapter.refresh();
            dataLoaded = true;
        }
        else
        {
            if(!dataLoaded)
                dataLoaded = true;
        }
    }


    @Override
    public void onDataLoadStart() { }

    @Override
    public void onDataLoadComplete() {

        // The spinner is stopped here for both the pull-to-refresh and the initial load paths.
        if(swipeRefresh != null && swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);

        // Treats an item count of 1 or less as empty, so the list is shown only from 2 rows up;
        // the same rule is used after removals in onActivityResult.
        if(adapter != null && (adapter.getItemCount() - 1) > 0)
        {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            swipeRefresh.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(CoreModel object, int action)
    {


        // A non-NewsPostDTO object leaves the last clicked row in newsPost, so every case except
        // 61 acts on the most recent news post.
        if(object != null && object instanceof NewsPostDTO)
            this.newsPost = (NewsPostDTO) object;


        switch (action)
        {

            // 프로필 답변 좋아요
            case 2:

                if(newsPost != null)
                {

                    post = newsPost.getPost();
                    // Captures the row in finals because the callback runs later, after another
                    // click may have reassigned the fields.
                    final NewsPostDTO newsPost = this.newsPost;
                    final PostDTO post = this.post;

                    Call<RetroResponse<Boolean>> request = PostManager.api(getActivity()).registerRating(post.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, getActivity())
                    {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response)
                        {

                            Boolean result = response.body().getResult();

                            // A true result means the server toggled the rating, so the local flag
                            // and count are flipped to match: rated with 5 becomes unrated with 4,
                            // and unrated with 5 becomes rated with 6.
                            if(result != null && result)
                            {

                                if(post.isCheckRating())
                                {
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("상대방피드 > 답변완료")
                                            .setAction("좋아요 취소")
                                            .build());

                                    post.setCheckRating(false);
                                    post.setRatingCount(post.getRatingCount() - 1);
                                }
                                else
                                {

                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("상대방피드 > 답변완료")
                                            .setAction("좋아요")
                                            .build());

                                    post.setCheckRating(true);
                                    post.setRatingCount(post.getRatingCount() + 1);
                                }


                                // Refreshes the row, records the post for the host and pushes the
                                // sync intent, the same three steps used after each change in this
                                // fragment.
                                if(adapter != null)
                                {
                                    newsPost.setPost(post);
                                    adapter.replaceItem(newsPost);
                                }
                                setPost(post);
                                notifyMemberChanged(11, member);
                            }
                        }
                    });
                }

                break;

            // 답변완료 피드 상세 이동
            case 13:

                if(newsPost != null)
                {
                    post = newsPost.getPost();

                    if(post != null)
                    {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("상대방피드 > 답변완료")
                                .setAction("피드상세")
                                .build());

                        Intent detailIntent = new Intent(getActivity(), AskDetailActivity.class);
                        detailIntent.putExtra("feedType", 300);
                        detailIntent.putExtra("post", post);
                        startActivityForResult(detailIntent, REQ_MOVE_POST_DETAIL);
                    }
                }
                break;

            // 답변완료 피드 스크랩 버튼
            case 38:

                if(newsPost != null)
                {
                    post = newsPost.getPost();
                    final NewsPostDTO newsPost = this.newsPost;
                    final PostDTO post = this.post;

                    Call<RetroResponse<ScrapPostDTO>> request = PostManager.api(getActivity()).registerScrapPost(post.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<ScrapPostDTO>>(request, getActivity())
                    {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<ScrapPostDTO>> call, Response<RetroResponse<ScrapPostDTO>> response)
                        {
                            ScrapPostDTO scrapPost = response.body().getResult();
                            // The returned ScrapPostDTO tells the state: a non-null post inside
                            // means it is now scrapped, and a null post means the scrap was
                            // removed.
                            if(scrapPost != null)
                            {
                                if(scrapPost.getPost() != null)
                                {
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("상대방피드 > 답변완료")
                                            .setAction("스크랩")
                                            .build());
                                    post.setCheckScrap(true);
                                }
                                else
                                {
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("상대방피드 > 답변완료")
                                            .setAction("스크랩 취소")
                                            .build());
                                    post.setCheckScrap(false);
                                }


                                if(adapter != null)
                                {
                                    newsPost.setPost(post);
                                    adapter.replaceItem(newsPost);
                                }
                                setPost(post);
                                notifyMemberChanged(11, member);
                            }
                        }
                    });
                }
                break;


            // 답변완료 피드 공유 하기 버튼
            case 39:

                if(newsPost != null)
                {
                    post = newsPost.getPost();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The shared text is the deepLinkUrlTxt format string filled with the post id,
                    // offered through the system chooser.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.deepLinkUrlTxt,  String.valueOf(post.getId())));

                    Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.sharedPopupTitle));
                    startActivity(shareIntent);
                }
                break;


            // 답변 완료 피드 질문 이미지 클릭
            case 18:

                if(newsPost != null)
                {
                    post = newsPost.getPost();

                    if(post != null)
                    {
                        // Question images open only when the post costs nothing (point null or 0
                        // or less) or was already peeked; a post with point 3 that is not peeked
                        // ignores the tap.
                        if(post != null && (post.getPoint() == null || post.getPoint() <=0 || post.isCheckSneakPeek()))
                        {

                            ImageDetailVO vo = new ImageDetailVO(0, post.getAskImageDTOList());

                            Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                            intent.putExtra("vo", vo);
                            startActivity(intent);

                        }
                    }
                }
                break;



            // 답변완료 피드 답변 이미지 클릭
            case 61:

                // This case takes its data from the clicked object itself, not from newsPost; a
                // non-ImageDetailVO object sends a null vo extra.
                ImageDetailVO vo = null;

                if(object != null && object instanceof ImageDetailVO)
                    vo = (ImageDetailVO) object;

                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                intent.putExtra("vo", vo);
                startActivity(intent);

                break;


            // 답변완료 피드 엿보기 클릭
            case 37:

                if(newsPost != null)
                {
                    post = newsPost.getPost();

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("상대방피드 > 답변완료")
                            .setAction("엿보기")
                            .build());

                    // Only asks for confirmation here; the point check, deduction and detail
                    // screen follow in onActivityResult under REQ_MOVE_SNEACK_POPUP, using the
                    // post stored above.
                    Intent sneackIntent = new Intent(getActivity(), AKDialogActivity.class);
                    sneackIntent.putExtra("txtTitle", getString(R.string.sneackPopupTitleTxt));
                    sneackIntent.putExtra("txtContent", getString(R.string.sneackPopupContentTxt));
                    sneackIntent.putExtra("btnPositive", getString(R.string.btnConfirm));
                    sneackIntent.putExtra("btnNegative", getString(R.string.btnCancel));
                    startActivityForResult(sneackIntent, REQ_MOVE_SNEACK_POPUP);
                }
                break;


            // 답변완료 프로필 클릭 이동
            case 36:

                if(newsPost != null)
                {
                    post = newsPost.getPost();

                    if(post != null)
                    {

                        // Profile navigation is skipped for post types 100 and 200.
                        if(post.getType() != 100 && post.getType() != 200)
                        {

                            MemberDTO askMember = post.getRegistrant();

                            if(askMember != null)
                            {

                                // Skips the tap when the asker is the member already shown or the
                                // signed-in user, so the screen never opens the profile it came
                                // from or the user's own.
                                if(askMember.getId().longValue() != member.getId().longValue()
                                        && !AKApplication.isCurrentUser(askMember.getId()))
                                {

                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("상대방피드 > 답변완료")
                                            .setAction("상대방프로필 이동")
                                            .build());

                                    // Loads the asker's full member record before opening the
                                    // profile, so the next screen gets fresh data rather than the
                                    // registrant embedded in the post.
                                    Call<RetroResponse<MemberDTO>> request = MemberManager.api(getActivity()).getMember(askMember.getId(), owner.getId());
                                    request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, getActivity(), true) {
                                        @Override
                                        public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {

                                            // The response can arrive after the fragment is
                                            // detached, and then getActivity and
                                            // startActivityForResult cannot be used, so it returns
                                            // early.
                                            if (!isAdded()) return;
                                            MemberDTO result = response.body().getResult();

                                            Intent profileIntent = new Intent(getActivity(), UserProfileActivity.class);
                                            profileIntent.putExtra("member", result);
                                            startActivityForResult(profileIntent, REQ_MOVE_PROFILE);

                                        }

                                        @Override
                                        public void onAKFailure(AKException e)
                                        {
                                            if(e != null)
                                                AKToast.show(e.getMessage());
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }

    }



    /**
     * The row's popup menu leads only to reporting; the chosen report type comes back under
     * REQ_REPORT_SELECT_POPUP and is applied to the post stored here.
     */
    @Override
    public void onClickPopup(CoreModel object, int action, View view)
    {
        if(object instanceof NewsPostDTO)
            this.newsPost = (NewsPostDTO) object;

        if(newsPost != null)
        {
            post = newsPost.getPost();

            if(post != null)
            {
                Intent intent = new Intent(getActivity(), ReportSelectPopupActivity.class);
                startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);


        // 29814 is the confirming result code of the dialogs; the chosen count comes back in the
        // data extra, defaulting to 0, and isStore sends the user to the charge screen instead.
        if(requestCode == REQ_ASK_WRITE_SETTING && resultCode == 29814 && data != null)
        {
            Long optionVal = data.getLongExtra("data", 0);
            boolean isStore = data.getBooleanExtra("isStore", false);
            if(isStore)
                startActivity(new Intent(getActivity(), MacaronChargeActivity.class));
            else
            {

                if(getActivity() != null && getActivity() instanceof UserProfileActivity)
                    ((UserProfileActivity) getActivity()).moveWrite(optionVal);
            }
        }

        // 마카롱 부족 팝업에서 스토어 선택
        if(requestCode == REQ_MACARON_LACK_POPUP && resultCode == 29814)
            startActivity(new Intent(getActivity(), MacaronChargeActivity.class));


        // Uses the post stored by onClickPopup as the report target; a reportType of 0 or less,
        // including the -1 default for a missing extra, sends nothing.
        if(requestCode == REQ_REPORT_SELECT_POPUP && resultCode == 29814)
        {
            final int reportType = data.getIntExtra("reportType", -1);
            if(reportType > 0)
            {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("상대방피드 > 답변완료")
                        .setAction("신고하기 > 게시물 신고")
                        .build());

                Call<RetroResponse<ReportPostDTO>> request = PostManager.api(getActivity()).reportPostRegister(post.getId(), owner.getId(), reportType);
                request.enqueue(new RetryableCallback<RetroResponse<ReportPostDTO>>(request, getActivity())
                {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<ReportPostDTO>> call, Response<RetroResponse<ReportPostDTO>> response)
                    {
                        final ReportPostDTO result = response.body().getResult();
                        if(result != null)
                        {
                            if(adapter != null)
                            {
                                newsPost.setPost(post);
                                adapter.removeItem(newsPost);

                                if((adapter.getItemCount()-1) <= 0 && !emptyView.isShown())
                                {
                                    swipeRefresh.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }

                            post.setReport(true);
                            setPost(post);
                            notifyMemberChanged(11, member);

                            Intent popupIntent = new Intent(getActivity(), AKDialogActivity.class);
                            popupIntent.putExtra("txtTitle", getString(R.string.reportTxt));
                            popupIntent.putExtra("txtContent", getString(R.string.reportCompleteContent));
                            popupIntent.putExtra("btnPositive", getString(R.string.btnConfirm));
                            startActivity(popupIntent);
                        }
                    }
                });
            }
        }



        // The detail screen returns the updated post; RESULT_REMOVE_ANSWER removes the stored row
        // from the list, and result 10 replaces it with the returned copy.
        if(requestCode == REQ_MOVE_POST_DETAIL)
        {

            if(resultCode == AskDetailActivity.RESULT_REMOVE_ANSWER)
            {
                post = (PostDTO) data.getSerializableExtra("post");
                if(adapter != null)
                {
                    newsPost.setPost(post);
                    adapter.removeItem(newsPost);

                    if((adapter.getItemCount() - 1) <= 0 && !emptyView.isShown())
                    {
                        swipeRefresh.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                post.setReport(true);
                setPost(post);
                notifyMemberChanged(11, member);

            }
            else if(resultCode == 10)
            {

                post = (PostDTO) data.getSerializableExtra("post");

                if(adapter != null)
                {
                    newsPost.setPost(post);
                    adapter.replaceItem(newsPost);
                }
            }
        }

        // Merges the posts and follow state changed on the opened profile into this fragment's
        // sync data, then forwards them so the host gets them too.
        if(requestCode == REQ_MOVE_PROFILE && resultCode == 11)
        {
            if(data != null)
            {
                MainSyncModel model = (MainSyncModel)data.getSerializableExtra("sync");
                if(model != null)
                {
                    if(CollectionUtil.notEmpty(model.getPosts()))
                    {
                        for(PostDTO post : model.getPosts())
                            setPost(post);
                    }

                    if(model.isFollow() != null)
                        this.model.setFollow(model.isFollow());

                    notifyMemberChanged(11, member);
                }
            }
        }

        if(requestCode == REQ_MOVE_SNEACK_POPUP && resultCode == 29814)
        {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("팝업 > 엿보기팝업")
                    .setAction("사용하기")
                    .build());

            // Re-reads the current member so the point check uses the latest balance rather than
            // the copy loaded with the view.
            owner = AKApplication.getCurrentMember();

            if(owner != null)
            {
                // Peeking costs 2 points, which matches the deduction below; with fewer, the
                // lack-of-points dialog is shown, and its confirmation opens the charge screen.
                if(owner.getPoint() < 2)
                {
                    Intent macaronPopupIntent = new Intent(getActivity(), AKDialogActivity.class);
                    macaronPopupIntent.putExtra("txtTitle", getString(R.string.lackMacaronPopuptitle));
                    macaronPopupIntent.putExtra("txtContent", getString(R.string.lackMacaronPopupContent));
                    macaronPopupIntent.putExtra("btnPositive", getString(R.string.btnStore));
                    macaronPopupIntent.putExtra("btnNegative", getString(R.string.btnCancel));
                    startActivityForResult(macaronPopupIntent, REQ_MACARON_LACK_POPUP);
                }
                else
                {

                    post.setCheckSneakPeek(true);

                    if(adapter != null)
                    {
                        newsPost.setPost(post);
                        adapter.replaceItem(newsPost);
                    }

                    // The balance is deducted locally and saved back to AKApplication, so 5 points
                    // become 3 at once, without a server reply.
                    owner.setPoint(owner.getPoint() - 2);
                    AKApplication.setCurrentMember(owner);

                    Intent intent = new Intent(getActivity(), AskDetailActivity.class);
                    intent.putExtra("feedType", 300);
                    intent.putExtra("post", post);
                    startActivityForResult(intent, REQ_MOVE_POST_DETAIL);

                    setPost(post);

                    notifyMemberChanged(11, member);
                }

            }

        }
    }



    /**
     * isVisible keeps repeated idle events from restarting the animation; only a hidden button
     * slides back to translation 0 over 200 ms.
     */
    private void slideUp(View view)
    {
        if(!isVisible)
        {
            isVisible = true;
            view.clearAnimation();
            view.animate().translationY(0.0f).setDuration(200);
        }
    }


    /**
     * Moves the button down by its own height, out of view, over 200 ms; later drags are ignored
     * until slideUp resets isVisible.
     */
    private void slideDown(View view)
    {
        if(isVisible)
        {
            isVisible = false;
            view.clearAnimation();
            view.animate().translationY(view.getHeight()).setDuration(200);
        }
    }

    @Override
    public void scrollTop()
    {
        if(recycler != null)
            recycler.smoothScrollToPosition(0);
    }


    /**
     * The cast means the host must be a UserProfileActivity and the fragment attached; any other
     * host throws ClassCastException.
     */
    private void notifyMemberChanged(int resultCode, MemberDTO member)
    {
        Intent intent = new Intent();
        intent.putExtra("member", member);

        // Posts are put into the model only when the list has entries, so an empty or null list
        // leaves whatever the model held before.
        if(CollectionUtil.notEmpty(posts))
            model.setPosts(posts);

        intent.putExtra("sync", model);
        ((UserProfileActivity) getActivity()).notifyMemberChanged(resultCode, intent);
    }


    public void setFollowState(boolean isFollow)
    {
        this.model.setFollow(isFollow);
    }


    /**
     * Matches by PostDTO.equals: an equal post replaces the first match in place, and any other
     * post is appended, so each post appears once; null is ignored.
     */
    private void setPost(PostDTO post)
    {

        if(posts == null)
            posts = new ArrayList<PostDTO>();

        if(post != null)
        {
            if(posts.contains(post)) {
                int postIndex = posts.indexOf(post);
                posts.set(postIndex, post);
            }
            else
                posts.add(post);
        }
    }

    /**
     * Also pushes the new member to the host at once, so it must be called only while attached to
     * a UserProfileActivity.
     */
    public void setMember(MemberDTO member)
    {
        this.member = member;
        notifyMemberChanged(11, member);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        if(adapter != null)
            adapter.onResume();

        if(recycler != null)
        {
            // Only attached child rows are reached, so ad rows already recycled off screen are not
            // resumed here.
            for(int i=0; i<recycler.getChildCount(); i++)
            {
                View view = recycler.getChildAt(i);
                BaseRecyclerRowView rowView = (BaseRecyclerRowView) recycler.getChildViewHolder(view);

                if(rowView != null && rowView instanceof AdvertiseIntegrationView)
                {
                    AdvertiseIntegrationView advertiseView = (AdvertiseIntegrationView)rowView;
                    advertiseView.onResume();
                }
            }
        }
    }


    /**
     * Pauses the adapter and the visible ad rows before calling super, the reverse of the order
     * used in onResume.
     */
    @Override
    public void onPause()
    {
        if(adapter != null)
            adapter.onPause();

        if(recycler != null)
        {
            for(int i=0; i<recycler.getChildCount(); i++)
            {
                View view = recycler.getChildAt(i);
                BaseRecyclerRowView rowView = (BaseRecyclerRowView) recycler.getChildViewHolder(view);

                if(rowView != null && rowView instanceof AdvertiseIntegrationView)
                {
                    AdvertiseIntegrationView advertiseView = (AdvertiseIntegrationView)rowView;
                    advertiseView.onPause();
                }
            }
        }

        super.onPause();
    }

    /**
     * Calls super first, then releases the adapter and each attached ad row; the adapter field is
     * kept, so a later view recreation could still reattach it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(adapter != null)
            adapter.onDestroy();

        if(recycler != null)
        {
            for(int i=0; i<recycler.getChildCount(); i++)
            {
                View view = recycler.getChildAt(i);
                BaseRecyclerRowView rowView = (BaseRecyclerRowView) recycler.getChildViewHolder(view);

                if(rowView != null && rowView instanceof AdvertiseIntegrationView)
                {
                    AdvertiseIntegrationView advertiseView = (AdvertiseIntegrationView)rowView;
                    advertiseView.onDestroy();
                }
            }
        }



    }
}
