/*
 * Shows the current member's scrapped feed posts in a pull-to-refresh list and handles the actions
 * raised from those rows. A NewsScrapAdapter fetches the items, with this fragment passed as both
 * its click listener and its load listener; onDataLoadComplete then switches between the list and
 * an empty view. Row clicks arrive in onClick or onClickPopup, which store the clicked
 * ScrapPostDTO and its PostDTO in fields. onActivityResult reads those same fields when a popup or
 * screen opened from here returns, so each result applies to the row clicked last. Changes that
 * other parts of the scrap screen need to know about go through notifyNewsChanged.
 */
package com.dorvaren.asked.activity.scrap.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ModifyPopupActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.scrap.ScrapActivity;
import com.dorvaren.asked.activity.scrap.fragment.adapter.NewsScrapAdapter;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.post.ReportPostDTO;
import com.dorvaren.asked.dto.post.ScrapPostDTO;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;

import retrofit2.Call;
import retrofit2.Response;

/**
 * NewsScrapFragment
 * <pre>
 * 스크랩 > 피드 보기
 * </pre>
 */
public class NewsScrapFragment extends AKBaseFragment implements ItemClickListener, OnDataLoadListener {

    /**
     * Shown in place of swipeRefresh when the adapter holds no posts. Each place that changes the
     * visibility of one of these two views also changes the other.
     */
    private View emptyView;
    private TextView emptyContent;
    private MaterialRippleLayout emptyBtn;
    private TextView emptyBtnTxt;
    /**
     * Receives the actions this fragment passes upward (12, 53, 54 and 7). getFragment sets it. If
     * it is null when the view is created, it is taken from the host activity when that activity
     * implements ItemClickListener.
     */
    private ItemClickListener itemClickListener;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    private NewsScrapAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Member whose scraps are listed; its id is passed to every API call made here. loadData
     * replaces it with the current member, and so does a return from the store screen, so a
     * changed point balance is picked up.
     */
    private MemberDTO owner;
    /**
     * Row state shared between the click handlers and onActivityResult. Every click that carries a
     * ScrapPostDTO overwrites these fields, so async callbacks copy them into locals first.
     */
    private PostDTO post;
    private ScrapPostDTO newsPost;
    /**
     * Sync data returned by the profile screen. notifyNewsChanged forwards it with action 54, and
     * it stays null until a profile result supplies it.
     */
    private MainSyncModel model;
    // Request
    private final int REQ_MOVE_STORE = 25460;
    /**
     * These request codes are matched against requestCode in onActivityResult, so each value must
     * differ from the others or the wrong branch would run.
     */
    private final int REQ_ANSWER_MODIFY_POPUP = 25938;
    private final int REQ_MOVE_PROFILE = 25941;
    private final int REQ_MOVE_POST_DETAIL = 9109;
    private final int REQ_REPORT_SELECT_POPUP = 6464;
    private final int REQ_MOVE_WRITE_ANSWER = 12882;
    private final int REQ_MOVE_SNEACK_POPUP = 4467;
    private final int REQ_MACARON_LACK_POPUP = 4451;
	/**
	 * dataLoaded records that loadData has run at least once. isFirstLoad lets onCreateView start
	 * the initial refresh only once, for the case where loadData ran before the adapter existed.
	 */
	private boolean dataLoaded = false;
    private boolean isFirstLoad = true;

    /**
     * The owner and listener are assigned straight to fields and not put in the arguments bundle.
     * If the system re-creates the fragment, both are therefore null, and onCreateView falls back
     * to the current member and the host activity.
     */
    public static NewsScrapFragment getFragment(final MemberDTO owner, final ItemClickListener itemClickListener) {
        NewsScrapFragment fragment = new NewsScrapFragment();
        fragment.owner = owner;
        fragment.itemClickListener = itemClickListener;
        return fragment;
    }

    /**
     * Inflates and binds the views on every view creation but keeps the adapter across
     * re-creation. When an adapter already exists it is only reattached, so rows that are already
     * loaded stay. A new adapter starts a refresh only when loadData has already run; otherwise
     * loadData starts the refresh later.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scrap_fragment, null);

        swipeRefresh = setView(swipeRefresh, R.id.swipeRefresh);
        recycler = setView(recycler, R.id.recycler);
        // 등록된 스크랩이 없을때 보여지는 뷰
        emptyView = setView(emptyView, R.id.emptyView);
        emptyContent = setView(emptyContent, R.id.emptyContent);
        emptyBtn = setView(emptyBtn, R.id.emptyBtn);
        emptyBtnTxt = setView(emptyBtnTxt, R.id.emptyBtnTxt);
        // A vertical linear layout, so scrapped posts are stacked one per row.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        // The feed color is stored without a leading '#', so one is prefixed here for
        // Color.parseColor. initEmptyView applies the same color to the empty button.
        swipeRefresh.setColorSchemeColors(Color.parseColor("#" + AKApplication.getFeedColor(getActivity())));

        if (adapter == null) {
            // owner and itemClickListener can be null here when the fragment was created without
            // getFragment. The adapter needs owner's id, so the fallback must come before
            // construction.
            if (owner == null) {
                owner = AKApplication.getCurrentMember();
            }
            if (itemClickListener == null && getActivity() instanceof ItemClickListener) {
                itemClickListener = (ItemClickListener) getActivity();
            }
            adapter = new NewsScrapAdapter(getActivity(), owner.getId(), this, this);
            // Example: loadData ran while adapter was null, so dataLoaded is true and isFirstLoad
            // is still true. The refresh starts here, and isFirstLoad is cleared so the initial
            // refresh is not repeated.
            if(isFirstLoad && dataLoaded) {
                swipeRefresh.setRefreshing(true);
                adapter.refresh();
                isFirstLoad = false;
            }
            recycler.setAdapter(adapter);
        } else {
        	recycler.setAdapter(adapter);
        }
        initEmptyView();
        setEvent();
        return rootView;
    }

    /**
     * Runs on each view creation, so the listeners are bound to the newly inflated views rather
     * than stale ones.
     */
    private void setEvent() {
        // 새로고침
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no adapter there is nothing to reload, so the spinner is stopped at once.
                // Otherwise it keeps spinning until onDataLoadComplete stops it.
                if(adapter != null) {
                    adapter.refresh();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        // 스크랩한 피드가 없을때
        emptyBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Passes action 53 upward with no model; what happens next is decided by the
                // listener.
                itemClickListener.onClick(null, 53);
            }
        });
    }

    /**
     * Sends a screen view and reloads owner on every call, but starts the data refresh only once
     * per fragment instance. If the adapter does not exist yet, it only sets dataLoaded, and
     * onCreateView then starts the refresh.
     */
    @Override
    public void loadData() {
        if (tracker != null) {
            tracker.setScreenName("피드 보관");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        IgawAdbrix.firstTimeExperience("피드 보관");
        owner = AKApplication.getCurrentMember();
        // Example: on the first call after the view exists, dataLoaded is false, so the list
        // refreshes. On a second call, dataLoaded is true and neither branch runs.
        if (adapter != null && !dataLoaded) {
            swipeRefresh.setRefreshing(true);
            adapter.refresh();
            dataLoaded = true;
        } else if (!dataLoaded) {
            dataLoaded = true;
        }
    }

    /**
     * 엠티뷰 초기화
     */
    private void initEmptyView() {
        // MULTIPLY blends the feed color tint with the button's existing background rather than
        // replacing it, so the background's shading still shows.
        emptyContent.setText(getString(R.string.newsScrapEmptyContent));
        emptyBtnTxt.setText(getString(R.string.newsScrapEmptyBtnTxt));
        // Empty 버튼
        ViewCompat.setBackgroundTintMode(emptyBtnTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(emptyBtnTxt, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(getActivity()))));
    }

    @Override
    public void onDataLoadStart() {
    }

    /**
     * The spinner is stopped first, then the adapter's item count minus one is compared with zero.
     * A count of 1 shows the empty view, and 2 or more shows the list. The removal branches in
     * onActivityResult use the same rule.
     */
    @Override
    public void onDataLoadComplete() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        if (adapter != null && adapter.getItemCount() - 1 > 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the clicked ScrapPostDTO only when one is passed, so a null or different object
     * leaves the previous row in place. Each case reads post again from newsPost before using it.
     * Case 61 uses the object as image data instead.
     */
    @Override
    public void onClick(CoreModel object, int action) {

        if (object != null && object instanceof ScrapPostDTO) {
            newsPost = (ScrapPostDTO) object;
        }

        switch (action) {
            case 2:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    // The row is copied into final locals so that the callback updates the row
                    // that was clicked, even if another click replaces the fields before the
                    // response arrives.
                    final ScrapPostDTO newsPost = this.newsPost;
                    final PostDTO post = this.post;
                    // The same call is used for both liking and cancelling. On a true result, the
                    // local flag and count are flipped from their current values. For example, a
                    // post that is checked with count 10 becomes unchecked with count 9.
                    Call<RetroResponse<Boolean>> request = PostManager.api(getActivity()).registerRating(post.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, getActivity()) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            if (result != null) {
                                if (result) {
                                    // 좋아요가 눌러있는 경우 취소
                                    if (post.isCheckRating()) {
                                        tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 피드 보관").setAction("좋아요 취소").build());
                                        post.setCheckRating(false);
                                        post.setRatingCount(post.getRatingCount() - 1);
                                    } else {
                                        tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 피드 보관").setAction("좋아요").build());
                                        post.setCheckRating(true);
                                        post.setRatingCount(post.getRatingCount() + 1);
                                    }
                                    if (adapter != null) {
                                        // 리사이클러뷰 아이템 갱신
                                        newsPost.setPost(post);
                                        // Replaces the row with the updated post so the like state
                                        // and count redraw without a full reload.
                                        adapter.replaceItem(newsPost);
                                    }
                                    notifyNewsChanged();
                                }
                            }
                        }
                    });
                }
                break;
            case 12:
                // Opens the profile of the answer's author. If that author is the owner, action 12
                // is passed upward instead. Otherwise the member is fetched and
                // UserProfileActivity is started.
                if (newsPost != null) {
                    post = newsPost.getPost();
                    if (post != null) {
                        // 답변을 작성한 상대방 프로필 확인
                        MemberDTO member = post.getAnswerRegistrant();
                        if (member != null) {
                            if (member.getId().longValue() == owner.getId().longValue()) {
                                this.itemClickListener.onClick(null, 12);
                            } else {
                                tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 피드 보관").setAction("상대방프로필 이동").build());
                                final Call<RetroResponse<MemberDTO>> request = MemberManager.api(getActivity()).getMember(member.getId(), owner.getId());
                                request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, getActivity(), true) {
                                    @Override
                                    public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                        // The response can arrive after the fragment has been
                                        // detached. Starting an activity from a detached fragment
                                        // throws, so the callback returns early.
                                        if (!isAdded()) return;
                                        MemberDTO result = response.body().getResult();
                                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                                        intent.putExtra("member", result);
                                        startActivityForResult(intent, REQ_MOVE_PROFILE);
                                    }

                                    @Override
                                    public void onAKFailure(AKException exception) {
                                        if (exception != null) {
                                            AKToast.show(exception.getMessage());
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            case 13:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    if (post != null) {
                        // 피드 클릭 이벤트 피드상세로 이동
                        tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 피드 보관").setAction("피드상세").build());
                        // Opens the detail screen with feedType 100. Its result comes back under
                        // REQ_MOVE_POST_DETAIL, where a removed answer drops the row and an
                        // updated post replaces it.
                        Intent intent = new Intent(getActivity(), AskDetailActivity.class);
                        intent.putExtra("feedType", 100);
                        intent.putExtra("post", post);
                        startActivityForResult(intent, REQ_MOVE_POST_DETAIL);
                    }
                }
                break;
            case 18:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    if (post != null) {
                        // 포인트가 없거나 엿보기한 피드만 이미지 보기
                        if (post.getPoint() == null || post.getPoint() <= 0 || post.isCheckSneakPeek()) {
                            ImageDetailVO vo = new ImageDetailVO(0, post.getAskImageDTOList());
                            Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                            intent.putExtra("vo", vo);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case 36:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    // Posts of type 100 or 200, and posts written by the owner, do not open a
                    // profile.
                    if (post != null && post.getType() != 100 && post.getType() != 200) {
                        // 피드를 작성한 상대방 프로필 확인
                        MemberDTO member = post.getRegistrant();
                        if (member != null && member.getId().longValue() != owner.getId().longValue()) {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 피드 보관").setAction("상대방프로필 이동").build());
                            final Call<RetroResponse<MemberDTO>> request = MemberManager.api(getActivity()).getMember(member.getId(), owner.getId());
                            request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, getActivity(), true) {
                                @Override
                                public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                    if (!isAdded()) return;
                                    MemberDTO result = response.body().getResult();
                                    Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                                    intent.putExtra("member", result);
                                    startActivityForResult(intent, REQ_MOVE_PROFILE);
                                }

                                @Override
                                public void onAKFailure(AKException exception) {
                                    if (exception != null) {
                                        AKToast.show(exception.getMessage());
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            case 37:
                // Shows only the confirmation dialog. The point check and the unlock happen when
                // the dialog returns under REQ_MOVE_SNEACK_POPUP, using the post stored here.
                if (newsPost != null) {
                    post = newsPost.getPost();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 피드 보관").setAction("엿보기").build());
                    // 엿보기 버튼 눌렀을때 팝업
                    Intent intent = new Intent(getActivity(), AKDialogActivity.class);
                    intent.putExtra("txtTitle", getString(R.string.sneackPopupTitleTxt));
                    intent.putExtra("txtContent", getString(R.string.sneackPopupContentTxt));
                    intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                    intent.putExtra("btnNegative", getString(R.string.btnCancel));
                    startActivityForResult(intent, REQ_MOVE_SNEACK_POPUP);
                }
                break;
            case 38:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    final ScrapPostDTO newsPost = this.newsPost;
                    final PostDTO post = this.post;
                    // One call toggles the scrap. A result holding a post means the post is
                    // scrapped; a result with a null post means it was unscrapped, and an
                    // unscrapped post is removed from this list.
                    Call<RetroResponse<ScrapPostDTO>> request = PostManager.api(getActivity()).registerScrapPost(post.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<ScrapPostDTO>>(request, getActivity()) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<ScrapPostDTO>> call, Response<RetroResponse<ScrapPostDTO>> response) {
                            ScrapPostDTO scrapPost = response.body().getResult();
                            if (scrapPost != null) {
                                if (scrapPost.getPost() != null) {
                                    tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 피드 보관").setAction("스크랩").build());
                                    post.setCheckScrap(true);
                                } else {
                                    tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 피드 보관").setAction("스크랩 취소").build());
                                    post.setCheckScrap(false);
                                }
                                // 스크랩 취소시 해당 피드 삭제
                                if (adapter != null && !post.isCheckScrap()) {
                                    newsPost.setPost(post);
                                    adapter.removeItem(newsPost);
                                }
                                notifyNewsChanged();
                            }
                        }
                    });
                }
                break;
            case 39:
                if (newsPost != null) {
                    post = newsPost.getPost();
                    // Shares a deep-link text built from the post id through the system chooser,
                    // so the user picks the target app.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.deepLinkUrlTxt, String.valueOf(post.getId())));
                    Intent chooser = Intent.createChooser(intent, getString(R.string.sharedPopupTitle));
                    startActivity(chooser);
                }
                break;
            case 61:
                // Uses the passed object as the image data only if it is an ImageDetailVO. Any
                // other type leaves the extra null.
                ImageDetailVO detailVO = null;
                if (object != null && object instanceof ImageDetailVO) {
                    detailVO = (ImageDetailVO) object;
                }
                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                intent.putExtra("vo", detailVO);
                startActivity(intent);
                break;
        }
    }

    /**
     * Chooses a popup for the clicked row. The answer's own author gets the edit/delete popup,
     * unless the question costs points, in which case only a warning dialog is shown. Anyone else
     * gets the report popup. post stays set so onActivityResult can act on it.
     */
    @Override
    public void onClickPopup(CoreModel object, int action, View view) {
        if (object instanceof ScrapPostDTO) {
            newsPost = (ScrapPostDTO) object;
        }
        if (newsPost != null) {
            post = newsPost.getPost();
            if (post != null) {
                if (post.getAnswerRegistrant() != null && AKApplication.isCurrentUser(post.getAnswerRegistrant().getId())) {
                    // 마카롱 소비 문항인 경우 수정 불가 메시지
                    if (post.getPoint() != null && post.getPoint() > 0) {
                        Intent intent = new Intent(getActivity(), AKDialogActivity.class);
                        intent.putExtra("txtContent", getString(R.string.macaronAskDeleteWarningTxt));
                        intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                        startActivity(intent);
                    } else {
                        Intent intent;
                        intent = new Intent(getActivity(), ModifyPopupActivity.class);
                        startActivityForResult(intent, REQ_ANSWER_MODIFY_POPUP);
                    }
                } else {
                    Intent intent;
                    intent = new Intent(getActivity(), ReportSelectPopupActivity.class);
                    startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
                }
            }
        }
    }

    /**
     * Dispatches on the request code through independent if blocks. The branches that change a row
     * act on the post and newsPost fields set by the last click, so those fields must still hold
     * that row when the popup returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 신고하기 요청
        if (requestCode == REQ_REPORT_SELECT_POPUP && resultCode == 29814) {
            final int reportType = data.getIntExtra("reportType", -1);
            // reportType defaults to -1 when it is missing, so only positive types are sent to the
            // server.
            if (reportType > 0) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 피드 보관").setAction("신고하기 > 게시물 신고").build());
                Call<RetroResponse<ReportPostDTO>> request = PostManager.api(getActivity()).reportPostRegister(post.getId(), owner.getId(), reportType);
                request.enqueue(new RetryableCallback<RetroResponse<ReportPostDTO>>(request, getActivity()) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<ReportPostDTO>> call, Response<RetroResponse<ReportPostDTO>> response) {
                        ReportPostDTO result = response.body().getResult();
                        if (result != null) {
                            // 신고 완료
                            if (adapter != null) {
                                newsPost.setPost(post);
                                adapter.removeItem(newsPost);
                                // Shows the empty view when the removal leaves one item or none,
                                // using the same rule as onDataLoadComplete. The isShown check
                                // skips the switch when the empty view is already displayed.
                                if (adapter.getItemCount() - 1 <= 0 && !emptyView.isShown()) {
                                    swipeRefresh.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                            notifyNewsChanged();
                            // Passes the reported post upward with action 7 after the local
                            // removal.
                            itemClickListener.onClick(post, 7);
                            Intent intent = new Intent(getActivity(), AKDialogActivity.class);
                            intent.putExtra("txtTitle", getString(R.string.reportTxt));
                            intent.putExtra("txtContent", getString(R.string.reportCompleteContent));
                            intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                            startActivity(intent);
                        }
                    }
                });
            }
        }
        // 팝업 버튼 클릭
        if (requestCode == REQ_ANSWER_MODIFY_POPUP) {
            // 수정하기
            if (resultCode == 29558) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 피드 보관").setAction("답변수정").build());
                Intent intent = new Intent(getActivity(), AnswerWriteActivity.class);
                intent.putExtra("post", post);
                startActivityForResult(intent, REQ_MOVE_WRITE_ANSWER);
            }
            // 삭제 하기
            if (resultCode == 29814) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 피드 보관").setAction("답변삭제").build());
                Call<RetroResponse<Boolean>> request = PostManager.api(getActivity()).deleteAnswerPost(post.getId(), owner.getId());
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, getActivity()) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                        Boolean result = response.body().getResult();
                        if (result != null && result) {
                            if (adapter != null) {
                                adapter.removeItem(newsPost);
                                if (adapter.getItemCount() - 1 <= 0 && !emptyView.isShown()) {
                                    swipeRefresh.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                notifyNewsChanged();
                            }
                        }
                    }
                });
            }
        }
        // 답변다시쓰기 페이지에서 넘어온경우
        if (requestCode == REQ_MOVE_WRITE_ANSWER) {
            if (resultCode == AnswerWriteActivity.RESULT_ANSWER_POST_WRITE_OK) {
                // 답변 재작성 완료
                post = (PostDTO) data.getSerializableExtra("data");
                if (adapter != null) {
                    adapter.refresh();
                }
                notifyNewsChanged();
            } else if (resultCode == AnswerWriteActivity.RESULT_REMOVE_ANSWER) {
                post = (PostDTO) data.getSerializableExtra("data");
                if (adapter != null) {
                    adapter.removeItem(newsPost);
                    if (adapter.getItemCount() - 1 <= 0 && !emptyView.isShown()) {
                        swipeRefresh.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    notifyNewsChanged();
                }
            }
        }
        // 피드 상세보기에서 넘어온 경우
        if (requestCode == REQ_MOVE_POST_DETAIL) {
            // A removed answer drops the row and may show the empty view. Result 10 carries an
            // updated post that replaces the row in place.
            if (resultCode == AskDetailActivity.RESULT_REMOVE_ANSWER) {
                post = (PostDTO) data.getSerializableExtra("post");
                post.getAnswerRegistrant();
                if (adapter != null) {
                    adapter.removeItem(newsPost);
                    if (adapter.getItemCount() - 1 <= 0 && !emptyView.isShown()) {
                        swipeRefresh.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    notifyNewsChanged();
                }
            } else if (resultCode == 10) {
                post = (PostDTO) data.getSerializableExtra("post");
                if (adapter != null) {
                    newsPost.setPost(post);
                    adapter.replaceItem(newsPost);
                }
                notifyNewsChanged();
            }
        }
        // 마카롱 부족 팝업 이후 충전 화면으로 이동
        if (requestCode == REQ_MACARON_LACK_POPUP && resultCode == 29814) {
            Intent intent = new Intent(getActivity(), MacaronChargeActivity.class);
            startActivityForResult(intent, REQ_MOVE_STORE);
        }
        // 마카롱 충전 후 회원 정보 갱신
        if (requestCode == REQ_MOVE_STORE) {
            owner = AKApplication.getCurrentMember();
        }
        // 엿보기 이후 오픈된 내용 처리
        if (requestCode == REQ_MOVE_SNEACK_POPUP) {
            if (resultCode == 29814) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("팝업 > 엿보기팝업").setAction("사용하기").build());
                MemberDTO member = AKApplication.getCurrentMember();
                if (member != null) {
                    // 사용하기 눌렀을때 마카롱이 2개 미만인 경우 -> 소지한 마카롱 부족 팝업으로 이동
                    if (member.getPoint() < 2) {
                        Intent intent = new Intent(getActivity(), AKDialogActivity.class);
                        intent.putExtra("txtTitle", getString(R.string.lackMacaronPopuptitle));
                        intent.putExtra("txtContent", getString(R.string.lackMacaronPopupContent));
                        intent.putExtra("btnPositive", getString(R.string.btnStore));
                        intent.putExtra("btnNegative", getString(R.string.btnCancel));
                        startActivityForResult(intent, REQ_MACARON_LACK_POPUP);
                    } else {
                        // The post is marked as unlocked and the row is refreshed. The cached
                        // member's balance is reduced locally by 2, for example 5 becomes 3, and
                        // stored back before the detail screen opens.
                        post.setCheckSneakPeek(true);
                        if (adapter != null) {
                            newsPost.setPost(post);
                            adapter.replaceItem(newsPost);
                        }
                        member.setPoint(member.getPoint() - 2);
                        AKApplication.setCurrentMember(member);
                        Intent intent = new Intent(getActivity(), AskDetailActivity.class);
                        intent.putExtra("post", post);
                        startActivityForResult(intent, REQ_MOVE_POST_DETAIL);
                    }
                }
            } else {
                tracker.send(new HitBuilders.EventBuilder().setCategory("팝업 > 엿보기팝업").setAction("취소").build());
            }
        }
        // 프로필 화면에서 돌아온 경우
        if (requestCode == REQ_MOVE_PROFILE) {
            // Result 11 may carry a MainSyncModel. It is kept in model so that notifyNewsChanged
            // forwards it, and the list is then reloaded.
            if (resultCode == 11) {
                if (data != null) {
                    model = (MainSyncModel) data.getSerializableExtra("sync");
                }
                if (adapter != null) {
                    adapter.refresh();
                }
                notifyNewsChanged();
            }
        }
    }

    /**
     * Has an effect only when the host is a ScrapActivity. It flags the news data as modified
     * there and passes model, which may be null, to itemClickListener with action 54.
     */
    private void notifyNewsChanged() {
        if (getActivity() != null && getActivity() instanceof ScrapActivity) {
            ((ScrapActivity) getActivity()).setNewsModify(true);
            itemClickListener.onClick(model, 54);
        }
    }
}
