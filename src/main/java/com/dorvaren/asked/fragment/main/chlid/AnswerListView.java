/*
 * Shows the signed-in member's answered posts in a pull-to-refresh list inside a feed fragment,
 * with an empty view offering a friend search when nothing is loaded. The adapter loads the data
 * and reports back through onDataLoadComplete and the click callbacks, which either open other
 * screens through the fragment or send like, scrap, delete and member requests. Clicks store the
 * touched row in the newsPost and post fields, and onActivityResult later reads those fields, so a
 * result always applies to the row most recently clicked. Adapter changes are pushed outward
 * through itemClickListener with numeric action codes, so the owning screen can resync its other
 * lists.
 */
package com.dorvaren.asked.fragment.main.chlid;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.friend.FacebookFriendActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ModifyPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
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
import com.dorvaren.asked.dto.post.ScrapPostDTO;
import com.dorvaren.asked.fragment.main.MyFeedFragment;
import com.dorvaren.asked.fragment.main.chlid.adapter.AnswerAdapter;
import com.dorvaren.asked.fragment.main.chlid.view.AdvertiseIntegrationView;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.view.AKLayoutView;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import retrofit2.Call;
import retrofit2.Response;

public class AnswerListView extends AKLayoutView implements ItemClickListener, OnDataLoadListener {
    //---------------------- REQUEST CODE ----------------------//

    private final int REQ_ANSWER_MODIFY_POPUP = 25941;          // 답변변경, 삭제 팝업창 요청
    /**
     * Every request code is handed to fragment.startActivityForResult and compared again in
     * onActivityResult, so each value must stay distinct from the others or two result branches
     * would both run.
     */
    private final int REQ_MOVE_POST_DETAIL = 9109;               // 포스트 상세 페이지 이동 요청
    private final int REQ_MOVE_WRITE_ANSWER = 12882;            // 답변 등록 페이지 이동 요청
    private final int REQ_MOVE_PROFILE = 27015;                 // 프로필 페이지 이동 요청
    private final int REQ_MOVE_FACEBOOK_FRIEND = 5751;         // 페이스북 친구 화면 이동 요청

    //---------------------- WIDGET ----------------------//

    private RecyclerView recycler;                          // 컨텐츠 표시 리스트
    private SwipeRefreshLayout swipeRefresh;                // 당겨서 새로고침 레이아웃
    private View emptyView;                                 // 컨텐츠가 없을때 표시되는 뷰
    private TextView emptyTitle;                            // empty title text view
    private MaterialRippleLayout emptyBtn;                  // empty button container
    private TextView emptyBtnTxt;                           // empty button text view

    //---------------------- VARIABLE ----------------------//

    private Context context;                                // 뷰 context
    /**
     * Set by onClick and onClickPopup whenever the clicked object is a NewsPostDTO, and read later
     * by the result handlers, so it holds the row of the last click rather than the row of any
     * particular request.
     */
    private NewsPostDTO newsPost;                           // 리스트와 연결된 NewsPost object
    private MemberDTO owner;                                // 프로필 object
    /**
     * Refreshed from newsPost on most clicks and replaced from result intents, then sent back into
     * newsPost before the adapter replaces or removes the row.
     */
    private PostDTO post;                                   // NewsPost object 내의 post object
    /**
     * Captured from the layout manager in onDestroy and restored in setWidget when an existing
     * adapter is reattached, so the list reopens at the same scroll position.
     */
    private Parcelable recyclerViewState;                   // 리스트뷰 현재 상태

    private AnswerAdapter adapter;                          // 컨텐츠 adapter

    private ItemClickListener itemClickListener;            // 컨텐츠 이벤트 리스너
    private MyFeedFragment fragment;                        // 본 뷰와 연결된 fragment
    private LinearLayoutManager linearLayoutManager;        // 리스트 매니저
    private Tracker tracker;                                // 구글 애널리틱스

    //---------------------- FLAG ----------------------//

    private boolean dataLoaded = false;                     // 리스트 초기 데이터 로딩 완료 여부
    /**
     * Cleared only after the deferred first refresh in setWidget has run, so that refresh happens
     * at most once per instance.
     */
    private boolean isFirstLoad = true;                     // 리스트 초기 데이터 로딩 여부

    /**
     * The inflation-only constructors leave context, fragment, owner, itemClickListener and
     * tracker unset; only the third constructor assigns the fields that the rest of the class
     * reads.
     */
    public AnswerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.child_my_list_view, this);
    }

    public AnswerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.child_my_list_view, this);
    }

    /**
     * Keeps the hosting fragment so that every screen launched from here starts through it and its
     * results come back through the fragment, and keeps the owner whose id is sent with every
     * request.
     */
    public AnswerListView(final Context context, final MyFeedFragment fragment, final MemberDTO owner
            , ItemClickListener itemListener, Tracker tracker) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.child_my_list_view, this);

        this.context = context;
        this.fragment = fragment;
        this.owner = owner;
        this.itemClickListener = itemListener;
        this.tracker = tracker;
    }

    @Override
    protected void setData(Intent intent) {

    }

    @Override
    protected void setWidget() {
        recycler = setView(recycler, R.id.recycler);                            // 컨텐츠 표시 리스트
        swipeRefresh = setView(swipeRefresh, R.id.swipeRefresh);                // 당겨서 새고로침 레이아웃
        emptyView = setView(emptyView, R.id.emptyView);                         // 컨텐츠 empty view
        emptyTitle = setView(emptyTitle, R.id.emptyTitle);                      // empty title text view
        emptyBtn = setView(emptyBtn, R.id.emptyBtn);                            // empty button container
        emptyBtnTxt = setView(emptyBtnTxt, R.id.emptyBtnTxt);                   // empty button text view

        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        // A '#' is added in front of the stored feed colour, so the value is expected as bare hex
        // digits; Color.parseColor throws IllegalArgumentException on a string it cannot read.
        swipeRefresh.setColorSchemeColors(Color.parseColor("#" + AKApplication.getMyFeedColor(context)));

        // 초기 컨텐츠 데이터 로딩할 경우 어답터에 데이터를 넣어 준다.
        // 예전에 데이터 로딩된 리스트를 본 경우 해당 데이터 리스트를 넣고
        // 리스트 포지션을 이전에 본 뷰에 포지션 위치로 맞춘다.
        if (adapter == null) {
            // The view is passed twice, as it implements both ItemClickListener and
            // OnDataLoadListener; 200 is the same feed type value that is later put into the
            // detail intent.
            adapter = new AnswerAdapter(context, owner, owner.getId(), 200, true, this, this);
            // Covers loadData running before the widgets exist: that call finds no adapter and
            // only sets dataLoaded, so the first refresh is done here once the adapter has been
            // built. If setWidget runs first instead, loadData performs the refresh itself.
            if (isFirstLoad && dataLoaded) {
                adapter.refresh();
                isFirstLoad = false;
            }
            recycler.setAdapter(adapter);
        } else {
            // Reattaching an existing adapter keeps its loaded rows without a new request; the
            // saved scroll state is applied only after the adapter is set, because restoring it
            // earlier would have no items to position against.
            recycler.setAdapter(adapter);
            if (recyclerViewState != null) recycler.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

        initEmptyView();
        setEvent();
    }

    private void initEmptyView() {
        emptyTitle.setText(context.getString(R.string.answerEmptyTitleTxt));
        emptyBtnTxt.setText(context.getString(R.string.btnFind));
        // MULTIPLY blends the fixed tint colour with the button text's existing background instead
        // of replacing it.
        ViewCompat.setBackgroundTintMode(emptyBtnTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(emptyBtnTxt, ColorStateList.valueOf(Color.parseColor("#37478e")));
    }

    private void setEvent() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without an adapter nothing would ever call onDataLoadComplete, so the spinner is
                // stopped right away instead of spinning forever.
                if (adapter != null) {
                    adapter.refresh();
                    fragment.settingUI(false);
                } else swipeRefresh.setRefreshing(false);
            }
        });

        // OnOneClickListener is used in place of a plain click listener; the friend screen is
        // opened for a result so that follow changes come back to the REQ_MOVE_FACEBOOK_FRIEND
        // branch.
        emptyBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(context, FacebookFriendActivity.class);
                fragment.startActivityForResult(intent, REQ_MOVE_FACEBOOK_FRIEND);
            }
        });
    }

    @Override
    public void loadData() {
        // The screen view and first-time event are sent on every call, while the list is loaded
        // only on the first call in which dataLoaded is still false.
        tracker.setScreenName("마이피드 > 답변완료");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        IgawAdbrix.firstTimeExperience("마이피드 > 답변완료");

        // Replaces the constructor's owner with the current member, so later requests send the
        // latest member id.
        owner = AKApplication.getCurrentMember();
        // Shows the spinner before refreshing so that onDataLoadComplete has something to stop;
        // when the adapter does not exist yet, only the flag is set and setWidget performs the
        // load.
        if (adapter != null && !dataLoaded) {
            swipeRefresh.setRefreshing(true);
            adapter.refresh();
            dataLoaded = true;
        } else if (!dataLoaded) dataLoaded = true;
    }

    @Override
    public void onDataLoadStart() {

    }

    @Override
    public void onDataLoadComplete() {
        // Stops the spinner for both pull-to-refresh and loadData refreshes.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
        // The list counts as filled only when the adapter holds more than one item: a count of 1
        // gives 1 - 1 = 0, which is not above 0, so the empty view is shown; a count of 2 gives 1
        // and the list is shown.
        if (adapter != null && adapter.getItemCount() - 1 > 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(CoreModel object, int action) {
        // Only a NewsPostDTO replaces the stored row; any other object, such as an answer image,
        // leaves the previous newsPost in place.
        if (object != null && object instanceof NewsPostDTO) newsPost = (NewsPostDTO) object;
        switch (action) {
            // 포스트 상세 페이지 이동 이벤트
            case 13:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    if (post != null) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("마이피드 > 답변완료")
                                .setAction("피드상세")
                                .build());
                        Intent intent = new Intent(context, AskDetailActivity.class);
                        intent.putExtra("feedType", 200);
                        intent.putExtra("post", post);
                        fragment.startActivityForResult(intent, REQ_MOVE_POST_DETAIL);
                    }
                }
                break;

            // 포스트 이미지 영역 클릭 이벤트
            case 18:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    if (post != null) {
                        // The viewer starts at index 0 of the post's question images and is
                        // started without a result because nothing comes back from it.
                        ImageDetailVO vo = new ImageDetailVO(0, post.getAskImageDTOList());
                        Intent intent = new Intent(context, ImageDetailActivity.class);
                        intent.putExtra("vo", vo);
                        fragment.startActivity(intent);
                    }
                }
                break;

            // 답변 이미지 영역 클릭 이벤트
            case 61: {
                ImageDetailVO detailVO = null;
                if (object != null && object instanceof ImageDetailVO) detailVO = (ImageDetailVO) object;
                Intent intent = new Intent(context, ImageDetailActivity.class);
                intent.putExtra("vo", detailVO);
                fragment.startActivity(intent);
                break;
            }

            // 좋아요 버튼 클릭 이벤트
            case 2:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    // The row clicked for this request, kept for its response.
                    final NewsPostDTO newsPost = this.newsPost;
                    final PostDTO post = this.post;
                    // The local copies shadow the fields, so the callback below updates the row
                    // that was tapped even if another click changes the fields before the response
                    // arrives.
                    Call<RetroResponse<Boolean>> request = PostManager.api(context).registerRating(post.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, context) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            // The server only confirms the toggle, so the new state is worked out
                            // from the local flag: a post with checkRating true and ratingCount 5
                            // becomes unchecked with 4, and an unchecked post with 5 becomes
                            // checked with 6.
                            if (result != null && result) {
                                if (post.isCheckRating()) {
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("마이피드 > 답변완료")
                                            .setAction("좋아요 취소")
                                            .build());
                                    post.setCheckRating(false);
                                    post.setRatingCount(post.getRatingCount() - 1L);
                                } else {
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("마이피드 > 답변완료")
                                            .setAction("좋아요")
                                            .build());
                                    post.setCheckRating(true);
                                    post.setRatingCount(post.getRatingCount() + 1L);
                                }
                                if (adapter != null) {
                                    newsPost.setPost(post);
                                    adapter.replaceItem(newsPost);
                                }
                                // Passes the updated row outward with action 2, the same code used
                                // after scrap and detail edits, so other lists showing this post
                                // can refresh it.
                                itemClickListener.onClick(newsPost, 2);
                            }
                        }
                    });
                }
                break;

            // 스크랩 버튼 클릭 이벤트
            case 38:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    // The row clicked for this request, kept for its response.
                    final NewsPostDTO newsPost = this.newsPost;
                    final PostDTO post = this.post;
                    Call<RetroResponse<ScrapPostDTO>> request = PostManager.api(context).registerScrapPost(post.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<ScrapPostDTO>>(request, context) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<ScrapPostDTO>> call, Response<RetroResponse<ScrapPostDTO>> response) {
                            ScrapPostDTO scrapPost = response.body().getResult();
                            // The direction of the scrap toggle is read from the reply: a scrap
                            // result that carries a post means the post is now scrapped, while a
                            // result without a post means the scrap was removed; a null result
                            // changes nothing.
                            if (scrapPost != null) {
                                if (scrapPost.getPost() != null) {
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("마이피드 > 답변완료")
                                            .setAction("스크랩")
                                            .build());
                                    post.setCheckScrap(true);
                                } else {
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("마이피드 > 답변완료")
                                            .setAction("스크랩 취소")
                                            .build());
                                    post.setCheckScrap(false);
                                }
                                if (adapter != null) {
                                    newsPost.setPost(post);
                                    adapter.replaceItem(newsPost);
                                }
                                itemClickListener.onClick(newsPost, 2);
                            }
                        }
                    });
                }
                break;

            // 공유 버튼 클릭 이벤트
            case 39:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The share text is the deep-link string resource formatted with the post id,
                    // sent as text/plain through the system chooser titled by sharedPopupTitle.
                    intent.putExtra(android.content.Intent.EXTRA_TEXT
                            , context.getString(R.string.deepLinkUrlTxt, String.valueOf(post.getId())));
                    Intent chooser = Intent.createChooser(intent, context.getString(R.string.sharedPopupTitle));
                    fragment.startActivity(chooser);
                }
                break;

            // 프로필 클릭 이벤트
            case 36:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    // Profiles are not opened for posts of type 100 or 200, nor when the
                    // registrant is the owner, compared by long value so that two different Long
                    // objects holding the same id still count as equal.
                    if (post != null && post.getType().intValue() != 100 && post.getType().intValue() != 200) {
                        final MemberDTO member = post.getRegistrant();
                        if (member != null && member.getId().longValue() != owner.getId().longValue()) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("마이피드 > 답변완료")
                                    .setAction("상대방프로필 이동")
                                    .build());
                            // The member is fetched fresh before the profile opens so that the
                            // profile screen receives the server's copy, built with the owner's
                            // id; a failure shows the exception message as a toast instead of
                            // opening anything.
                            Call<RetroResponse<MemberDTO>> request = MemberManager.api(context).getMember(member.getId(), owner.getId());
                            request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, context, true) {
                                @Override
                                public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                    MemberDTO result = response.body().getResult();
                                    Intent intent = new Intent(context, UserProfileActivity.class);
                                    intent.putExtra("member", result);
                                    // Started for a result so that follow or post changes made on
                                    // the profile come back to the REQ_MOVE_PROFILE branch.
                                    fragment.startActivityForResult(intent, REQ_MOVE_PROFILE);
                                }

                                @Override
                                public void onAKFailure(AKException e) {
                                    if (e != null) AKToast.show(e.getMessage());
                                }
                            });
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {
        // Same row capture as onClick, so the modify popup's result is later applied to this
        // newsPost and post.
        if (object != null && object instanceof NewsPostDTO) newsPost = (NewsPostDTO) object;
        if (newsPost != null) {
            post = newsPost.getPost();
            if (post != null) {
                // A post with a positive point value shows a warning dialog instead of the modify
                // popup, and that dialog is started without a result, so no edit or delete can
                // follow from it; a null point counts as no point.
                if (post.getPoint() != null && post.getPoint() > 0L) {
                    Intent intent = new Intent(context, AKDialogActivity.class);
                    intent.putExtra("txtContent", context.getString(R.string.macaronAskDeleteWarningTxt));
                    intent.putExtra("btnPositive", context.getString(R.string.btnConfirm));
                    fragment.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ModifyPopupActivity.class);
                    fragment.startActivityForResult(intent, REQ_ANSWER_MODIFY_POPUP);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        // Several result codes are checked one after another with independent if blocks; each
        // block tests its own request code, so at most one of them acts for a given result.
        super.onActivityResult(requestCode, resultCode, intentData);

        // 답변 수정/삭제 팝업창 : 결과 처리
        if (requestCode == REQ_ANSWER_MODIFY_POPUP) {
            // 답변 수정 버튼 클릭
            if (resultCode == 29558) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("마이피드 > 답변완료")
                        .setAction("답변수정")
                        .build());
                Intent intent = new Intent(context, AnswerWriteActivity.class);
                intent.putExtra("post", post);
                fragment.startActivityForResult(intent, REQ_MOVE_WRITE_ANSWER);
            }
            // 답변 삭제 버튼 클릭
            if (resultCode == 29814) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("마이피드 > 답변완료")
                        .setAction("답변삭제")
                        .build());
                // Unlike the like and scrap requests, this callback reads the newsPost and post
                // fields when the response arrives, so it acts on whichever row was stored most
                // recently at that moment.
                Call<RetroResponse<Boolean>> request = PostManager.api(context).deleteAnswerPost(post.getId(), owner.getId());
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, context) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                        Boolean result = response.body().getResult();
                        if (result != null && result) {
                            if (adapter != null) {
                                adapter.removeItem(newsPost);
                                // Uses the same more-than-one-item rule as onDataLoadComplete and
                                // only turns the empty view on, leaving the list's visibility
                                // unchanged; action 6 passes the deleted post outward.
                                if ((adapter.getItemCount() - 1) <= 0 && !emptyView.isShown()) emptyView.setVisibility(View.VISIBLE);
                                itemClickListener.onClick(post, 6);
                            }
                        }
                    }
                });
            }
        }

        // 답변 등록/답변 수정 페이지 이동 : 결과 처리
        if (requestCode == REQ_MOVE_WRITE_ANSWER) {
            if (resultCode == AnswerWriteActivity.RESULT_ANSWER_POST_WRITE_OK) {
                // A new or edited answer is reported with a null object and action 4, leaving the
                // reload to the listener instead of patching this list.
                itemClickListener.onClick(null, 4);
            } else if (resultCode == AnswerWriteActivity.RESULT_REMOVE_ANSWER) {
                // The editor returns the removed post under "data"; it is set on the stored row
                // before removal, and action 6 is sent even when no adapter exists.
                post = (PostDTO) intentData.getSerializableExtra("data");
                if (adapter != null) {
                    newsPost.setPost(post);
                    adapter.removeItem(newsPost);
                    if ((adapter.getItemCount() - 1) <= 0 && !emptyView.isShown()) emptyView.setVisibility(View.VISIBLE);
                }
                itemClickListener.onClick(post, 6);
            }
        }

        // 포스트 상세 페이지 이동 : 결과 처리
        if (requestCode == REQ_MOVE_POST_DETAIL) {
            // Here action 6 is sent only when an adapter exists, unlike the editor branch above,
            // which sends it in both cases.
            if (resultCode == AskDetailActivity.RESULT_REMOVE_ANSWER) {           // 포스트 삭제
                if (adapter != null) {
                    newsPost.setPost(post);
                    adapter.removeItem(newsPost);
                    if ((adapter.getItemCount() - 1) <= 0 && !emptyView.isShown()) emptyView.setVisibility(View.VISIBLE);
                    itemClickListener.onClick(post, 6);
                }
            } else if (resultCode == 10) {    // 포스트 변경
                post = (PostDTO) intentData.getSerializableExtra("post");
                if (adapter != null) {
                    newsPost.setPost(post);
                    adapter.replaceItem(newsPost);
                }
                itemClickListener.onClick(newsPost, 2);
            }
        }

        // 프로필 페이지 이동 : 결과 처리
        if(requestCode == REQ_MOVE_PROFILE && resultCode == 11 && intentData != null){
            MainSyncModel sync = (MainSyncModel)  intentData.getSerializableExtra("sync");
            if(sync != null){
                if(sync.isFollow() != null){
                    if(adapter != null) adapter.refresh();
                    itemClickListener.onClick(null, 45);
                    itemClickListener.onClick(null, 50);
                }else if(CollectionUtil.notEmpty(sync.getPosts())){
                    itemClickListener.onClick(null, 45);
                }
            }
        }

        // 페이스북 친구 페이지 이동 : 요청 결과 처리
        if (requestCode == REQ_MOVE_FACEBOOK_FRIEND && resultCode == 11 && intentData != null) {
            MainSyncModel sync = (MainSyncModel) intentData.getSerializableExtra("sync");
            if (sync != null) {
                if (sync.isFollow() != null) {
                    itemClickListener.onClick(null, 45);
                    itemClickListener.onClick(null, 50);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The adapter is resumed first, then every row currently attached to the RecyclerView is
        // checked and only the advertisement rows are resumed; rows that are not attached are not
        // reached.
        if(adapter != null) adapter.onResume();

        if(recycler != null){
            for(int i = 0; i < recycler.getChildCount(); i++){
                View childView = recycler.getChildAt(i);
                // Each attached view holder is cast to BaseRecyclerRowView before the type check,
                // so every holder the adapter creates must extend that class or this loop throws
                // ClassCastException.
                BaseRecyclerRowView child = (BaseRecyclerRowView) recycler.getChildViewHolder(childView);
                if(child != null && child instanceof AdvertiseIntegrationView){
                    AdvertiseIntegrationView advertise = (AdvertiseIntegrationView) child;
                    advertise.onResume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume: pauses the adapter and then every attached advertisement row.
        if(adapter != null) adapter.onPause();

        if(recycler != null){
            for(int i = 0; i < recycler.getChildCount(); i++){
                View childView = recycler.getChildAt(i);
                BaseRecyclerRowView child = (BaseRecyclerRowView) recycler.getChildViewHolder(childView);
                if(child != null && child instanceof AdvertiseIntegrationView){
                    AdvertiseIntegrationView advertise = (AdvertiseIntegrationView) child;
                    advertise.onPause();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The scroll state is saved before the adapter is torn down, so setWidget can restore the
        // position when the same adapter is reattached.
        if(recycler != null && recycler.getLayoutManager() != null){
            recyclerViewState = recycler.getLayoutManager().onSaveInstanceState();
        }
        if(adapter != null) adapter.onDestroy();

        if(recycler != null){
            for(int i = 0; i < recycler.getChildCount(); i++){
                View childView = recycler.getChildAt(i);
                BaseRecyclerRowView child = (BaseRecyclerRowView) recycler.getChildViewHolder(childView);
                if(child != null && child instanceof AdvertiseIntegrationView){
                    AdvertiseIntegrationView advertise = (AdvertiseIntegrationView) child;
                    advertise.onDestroy();
                }
            }
        }
    }

    /**
     * 리스트뷰 스크롤 최상단 이동 처리
     */
    @Override
    public void scrollTop() {
        // Smooth scrolling animates through the rows in between instead of jumping straight to the
        // top.
        if(recycler != null) recycler.smoothScrollToPosition(0);
    }

    /**
     * 리스트 새로고침 처리
     */
    @Override
    public void onRefresh() {
        // Unlike the pull-to-refresh listener, this refresh neither shows the spinner nor calls
        // fragment.settingUI; the spinner is stopped in onDataLoadComplete only if it is already
        // showing.
        if(adapter != null) adapter.refresh();
    }

    /**
     * 비동기로 로딩된 컨텐츠 데이터 교체 처리
     */
    @Override
    public void asyncPost(NewsPostDTO newsPost) {
        // Pushes a post update that arrived asynchronously into the adapter without a reload and
        // without changing the stored newsPost and post fields.
        if(adapter != null) adapter.replaceAsyncItem(newsPost);
    }
}
