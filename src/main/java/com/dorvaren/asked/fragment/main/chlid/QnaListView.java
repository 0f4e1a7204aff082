/*
 * Shows the question-and-answer list page inside the home fragment: a pull-to-refresh RecyclerView
 * fed by QnaAdapter, a header with sort and layout toggles, and a write button. Row taps reach
 * onClick as numeric action codes. The tapped wrapper and its post are kept in fields, so the
 * results of activities started through the host fragment can later update, replace or remove that
 * same row in onActivityResult. Network calls use QnaManager and MemberManager with
 * RetryableCallback and change the adapter when the answer arrives. Lifecycle calls are passed on
 * to the adapter and to any visible ad rows.
 */
package com.dorvaren.asked.fragment.main.chlid;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ModifyPopupActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.activity.qna.QnaWriteActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.QnaAdvertiseDTO;
import com.dorvaren.asked.dto.qna.QnaHeaderDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.fragment.main.HomeFragment;
import com.dorvaren.asked.fragment.main.chlid.adapter.QnaAdapter;
import com.dorvaren.asked.fragment.main.chlid.view.AdvertiseIntegrationView;
import com.dorvaren.asked.fragment.main.chlid.view.AdvertiseListIntegrationView;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.QnaManager;
import com.dorvaren.asked.view.AKLayoutView;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;
import com.dorvaren.asked.view.custom.SwipeableViewPager;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the adapter's item-click and data-load listener and as the app bar's offset listener, so
 * list events, load completion and collapse state all come back to this one view.
 */
public class QnaListView extends AKLayoutView implements ItemClickListener, OnDataLoadListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * Request codes for activities started through the host fragment; onActivityResult uses them
     * to tell which screen returned, so each must stay distinct from the others.
     */
    private static final int REQ_MOVE_QNA_WRITE = 0x3211;
    private static final int REQ_MOVE_QNA_DETAIL = 0x6689;
    private static final int REQ_QNA_MODIFY_POPUP = 0x6557;
    private static final int REQ_REPORT_SELECT_POPUP = 0x1941;
    private static final int REQ_MOVE_PROFILE = 0x6984;

    /**
     * Kept from the first constructor and used for intents, strings, Glide and the API managers;
     * the XML constructors leave it, fragment, owner, tracker and itemClickListener unset.
     */
    private Context context;
    /**
     * Activities go through this fragment's startActivityForResult, so their results come back by
     * that route and not through this view directly.
     */
    private HomeFragment fragment;

    //데이터
    private MemberDTO owner;
    /**
     * Post of the most recently tapped row; delete, report, modify and detail results all act on
     * whatever this holds when they return.
     */
    private QuestionPostDTO questionPost;
    /**
     * Wrapper of the most recently tapped row, passed to the adapter's replace and remove calls so
     * the right row changes; the write button sets it to null.
     */
    private QnaAdvertiseDTO advertiseDTO;

    //layout
    private TextView writeBtnTxt;
    private ImageView qnaWriteProfile;
    private MaterialRippleLayout qnaWriteBtn;

    private RecyclerView recycler;
    private QnaAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Scroll position saved in onDestroy and restored in setWidget when the same adapter is
     * attached again.
     */
    private Parcelable recyclerViewState;
    private SwipeRefreshLayout swipeRefresh;
    private AppBarLayout appBarLayout;
    /**
     * Current sort and view mode of the header; its sort type decides whether returned posts go
     * through replaceItem or replacePopularItem.
     */
    private QnaHeaderDTO headerDTO;

    //Listener
    private ItemClickListener itemClickListener;

    //analytics
    private Tracker tracker;

    //load
    private boolean dataLoaded = false;
    /**
     * dataLoaded records that loadData has run; isFirstLoad makes sure setWidget triggers its own
     * refresh at most once, and only if loadData came before the adapter existed.
     */
    private boolean isFirstLoad = true;

    /**
     * Main constructor: inflates the layout into this view and keeps the host fragment, user,
     * outer click listener and analytics tracker that the handlers below depend on.
     */
    public QnaListView(Context context, HomeFragment fragment, MemberDTO owner, ItemClickListener itemClickListener, Tracker tracker) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.child_qna_list_view, this);
        this.context = context;
        this.fragment = fragment;
        this.owner = owner;
        this.itemClickListener = itemClickListener;
        this.tracker = tracker;
    }

    /**
     * Inflation-only constructors used from XML; the fields set by the main constructor stay null
     * here.
     */
    public QnaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.child_qna_list_view, this);
    }

    public QnaListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.child_qna_list_view, this);
    }

    @Override
    protected void setData(Intent intent) {

    }

    /**
     * Binds the views and sets up the list. It either builds a new adapter or re-attaches the
     * existing one and restores the saved scroll position, then styles the write button and
     * registers listeners.
     */
    @Override
    protected void setWidget() {
        appBarLayout = setView(appBarLayout, R.id.appBarLayout);
        qnaWriteProfile = setView(qnaWriteProfile, R.id.qnaWriteProfile);
        qnaWriteBtn = setView(qnaWriteBtn, R.id.qnaWriteBtn);
        writeBtnTxt = setView(writeBtnTxt, R.id.writeBtnTxt);
        swipeRefresh = setView(swipeRefresh, R.id.swipeRefresh);
        recycler = setView(recycler, R.id.recycler);
        // A vertical linear layout gives one question per row, top to bottom.
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);
        // The refresh spinner takes the app's feed colour, which getFeedColor returns without the
        // leading '#' that parseColor needs.
        swipeRefresh.setColorSchemeColors(Color.parseColor("#" + AKApplication.getFeedColor(context)));


        // Needed so onOffsetChanged can hand touch interception back to the pager once the app bar
        // is fully expanded.
        appBarLayout.addOnOffsetChangedListener(this);


        // A new adapter starts with a header built as QnaHeaderDTO(200, 200). When loadData
        // already ran (dataLoaded true), the first refresh starts here, because loadData had no
        // adapter to refresh at that time.
        if (adapter == null) {
            headerDTO = new QnaHeaderDTO(200, 200);
            adapter = new QnaAdapter(context, owner, headerDTO, tracker, this, this);
            // Example: loadData runs first and only sets dataLoaded; setWidget then sees true and
            // true, shows the spinner, refreshes once and clears isFirstLoad.
            if (isFirstLoad && dataLoaded) {
                swipeRefresh.setRefreshing(true);
                adapter.refresh();
                isFirstLoad = false;
            }
            recycler.setAdapter(adapter);
        } else {
            // Reusing the adapter keeps the items already loaded, so no refresh is started; only
            // the layout manager's saved state is put back.
            recycler.setAdapter(adapter);
            if (null != recyclerViewState) {

                // Restoring after setAdapter lets the layout manager apply the position to the
                // items the adapter already holds.
                recycler.getLayoutManager().onRestoreInstanceState(recyclerViewState);

            }
        }

        // MULTIPLY blends the feed colour into the button background instead of replacing it.
        ViewCompat.setBackgroundTintMode(writeBtnTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(writeBtnTxt, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(context))));
        // Listeners are attached last, after swipeRefresh, qnaWriteBtn and the adapter exist.
        setEvent();
    }

    /**
     * Attaches the pull-to-refresh and write-button handlers; it must run after setWidget has
     * bound these views.
     */
    private void setEvent() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no adapter nothing can load, so the spinner is stopped at once; otherwise
                // onDataLoadComplete stops it when loading ends.
                if (adapter != null) {
                    adapter.refresh();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // OnOneClickListener is used in place of a plain listener, and its onClicked carries the
        // action.
        qnaWriteBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {

                /** 작성하기 버튼 클릭시 */

                Intent intent = new Intent(context, QnaWriteActivity.class);
                // Edits come back through this same request code (see the modify branch in
                // onActivityResult), so both new and edited posts share one result path. A new
                // post forgets the last clicked row, so its result gets a fresh wrapper.
                advertiseDTO = null;
                // Started through the fragment so the result arrives in onActivityResult under
                // REQ_MOVE_QNA_WRITE.
                fragment.startActivityForResult(intent, REQ_MOVE_QNA_WRITE);
                /** Qna 작성화면으로 이동*/
            }
        });
    }


    /**
     * Runs when the page is shown. It logs the screen view, reloads the current user for the
     * write-button avatar and starts the first data load once. Later calls only refresh the
     * avatar, since dataLoaded stays true.
     */
    @Override
    public void loadData() {
        tracker.setScreenName("커뮤니티");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        IgawAdbrix.firstTimeExperience("커뮤니티");
        // Re-read from the application, so the avatar and the owner id sent in later requests
        // follow the member who is signed in now.
        owner = AKApplication.getCurrentMember();
        if (owner != null) {
            if (StringUtil.notEmpty(owner.getProfileImagePath())) {
                // A non-empty image path loads as a circle-cropped avatar; an empty one falls back
                // to the bundled default picture.
                Glide.with(context).load(AKApplication.getImageUrl(owner.getProfileImagePath())).apply(new RequestOptions().circleCrop()).into(qnaWriteProfile);
            } else {
                Glide.with(context).load(R.drawable.default_profile_img).into(qnaWriteProfile);
            }
        }
        // If the adapter exists, the first load starts here. If it does not exist yet, only
        // dataLoaded is set, and setWidget then starts the load after creating the adapter.
        if (adapter != null && !dataLoaded) {
            swipeRefresh.setRefreshing(true);
            adapter.refresh();
            dataLoaded = true;
        } else if (!dataLoaded) {
            dataLoaded = true;
        }
    }

    @Override
    public void onDataLoadStart() {
    }

    /**
     * Called when loading ends; it stops whichever spinner setWidget, loadData or a
     * pull-to-refresh started, and does nothing if none is running.
     */
    @Override
    public void onDataLoadComplete() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Handles row and header actions from the adapter. A QnaAdvertiseDTO argument becomes the
     * current row and post. Header actions pass a QnaHeaderDTO, so they leave the current row
     * untouched.
     */
    @Override
    public void onClick(CoreModel object, int action) {

        // Other object types leave advertiseDTO and questionPost as they were, so actions that
        // rely on them use the last row tapped.
        if (object != null && object instanceof QnaAdvertiseDTO) {
            advertiseDTO = (QnaAdvertiseDTO) object;
            questionPost = advertiseDTO.getQuestionPost();
        }
        // The action codes are shared with the adapter; 12, 45 and 50 are also passed on to
        // itemClickListener, so changing any of them needs the matching change on the other side.
        switch (action) {

            /** 스크랩 버튼 클릭시*/
            case 21:
                // The callback acts on the post captured at click time, and takes checkStorage
                // from the server's answer, which is the new bookmark state.
                if (questionPost != null) {
                    // Captured into finals so a later tap that reassigns the fields cannot change
                    // which row this response updates.
                    final QuestionPostDTO clickedPost = questionPost;
                    final QnaAdvertiseDTO clickedItem = advertiseDTO;

                    // Action 21 sends the post id and the current user's id; the answer is a
                    // Boolean result.
                    Call<RetroResponse<Boolean>> request = QnaManager.api(context).registQuestionPostStorage(questionPost.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, context) {

                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {

                            // A null result leaves the bookmark flag as it was, but the row is
                            // still replaced with the same post.
                            Boolean stored = response.body().getResult();
                            if (stored != null) {
                                clickedPost.setCheckStorage(stored);
                            }
                            // The updated post is put back into its own wrapper before
                            // replaceItem, so the adapter redraws that row.
                            if (adapter != null) {
                                clickedItem.setQuestionPost(clickedPost);
                                adapter.replaceItem(clickedItem);

                            }

                        }
                    });
                }
                break;
            /** 프로필 클릭시*/
            case 12:
                // Action 12: the registrant's profile is opened only when the tapped post and its
                // registrant are both present.
                if (questionPost != null) {
                    MemberDTO member = questionPost.getRegistrant();
                    if (member != null) {
                        // Tapping your own profile is passed to the outer listener as action 12
                        // with no object, so the host decides where to go.
                        if (AKApplication.isCurrentUser(member.getId())) {
                            itemClickListener.onClick(null, 12);
                        } else {
                        /**타인 정보 클릭시*/
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("커뮤니티")
                                    .setAction("상대방프로필 이동")
                                    .build());
                            // Another member's full record is fetched with the viewer's id, and
                            // the profile screen opens only after it arrives.
                            Call<RetroResponse<MemberDTO>> request = MemberManager.api(context).getMember(member.getId(), owner.getId());
                            request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, context, true) {

                                @Override
                                public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                    // The fetched member goes into the "member" extra; the
                                    // screen's return is handled under REQ_MOVE_PROFILE.
                                    MemberDTO result = (response.body()).getResult();
                                    Intent intent = new Intent(context, UserProfileActivity.class);
                                    intent.putExtra("member", result);
                                    fragment.startActivityForResult(intent, REQ_MOVE_PROFILE);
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

            /** 더보기 버튼 클릭시*/
            case 1:
                // Action 1: the post's author gets edit options and anyone else gets the report
                // popup.
                if (questionPost != null) {

                    MemberDTO member = questionPost.getRegistrant();
                    if (AKApplication.isCurrentUser(member.getId())) {

                        // A post that already has answers only shows a warning dialog through
                        // startActivity, so no result returns. With zero answers the modify popup
                        // opens, and its delete and modify choices come back under
                        // REQ_QNA_MODIFY_POPUP.
                        if (questionPost.getAnswerCount() > 0) {
                            /** 삭제 경고창 팝업 */
                            Intent intent = new Intent(context, AKDialogActivity.class);
                            intent.putExtra("txtContent", context.getString(R.string.qnaDeleteWarningTxt));
                            intent.putExtra("btnPositive", context.getString(R.string.btnConfirm));
                            fragment.startActivity(intent);

                        } else {
                            /** Qna 게시글 수정삭제 */
                            Intent intent = new Intent(context, ModifyPopupActivity.class);
                            // The "isQna" extra is set to true for this popup.
                            intent.putExtra("isQna", true);
                            fragment.startActivityForResult(intent, REQ_QNA_MODIFY_POPUP);
                        }

                    } else {
                        /** Qna 게시글 신고 팝업 */
                        /** 컨텐츠 신고하기 */
                        Intent intent = new Intent(context, ReportSelectPopupActivity.class);
                        // The chosen reason comes back under REQ_REPORT_SELECT_POPUP.
                        fragment.startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
                    }
                }
                break;
            /** 답변 쓰기 버튼 클릭시*/
            case 4:
                // Action 4 opens the same detail screen as action 13, plus isStartAnswer set to
                // true.
                if (questionPost != null) {
                    questionPost.getRegistrant();
                    Intent intent = new Intent(context, QnaDetailActivity.class);
                    intent.putExtra("questionPost", questionPost);
                    /** 답변쓰기로 이동 */
                    intent.putExtra("isStartAnswer", true);
                    // Result codes 10 and 5 from the detail screen update or remove this row in
                    // onActivityResult.
                    fragment.startActivityForResult(intent, REQ_MOVE_QNA_DETAIL);
                }
                break;
            /** Qna 클릭이벤트 */
            case 13:
                // Action 13: opens the post's detail screen, passing the post in the
                // "questionPost" extra.
                if (questionPost != null) {
                    Intent intent = new Intent(context, QnaDetailActivity.class);
                    intent.putExtra("questionPost", questionPost);
                    fragment.startActivityForResult(intent, REQ_MOVE_QNA_DETAIL);
                }
                break;
            /** 이미지 클릭 */
            case 18:
                /** 이미지 크게 보기*/
                ImageDetailVO vo = new ImageDetailVO(0, questionPost.getQuestImageDTOList());
                // Shows the current post's image list, built into an ImageDetailVO with a first
                // argument of 0; startActivity is used, so no result returns.
                Intent intent = new Intent(context, ImageDetailActivity.class);
                intent.putExtra("vo", vo);
                fragment.startActivity(intent);
                break;

            /** 인기순 클릭 */
            case 44:
                // Action 44 switches the header's sort type: 100 becomes 200, and 200 or any other
                // value becomes 100. It then hands the header to the adapter.
                if (object != null && object instanceof QnaHeaderDTO) {
                    headerDTO = (QnaHeaderDTO) object;
                }
                // Example: a header created as QnaHeaderDTO(200, 200) whose sort type is 200
                // becomes 100 after one tap and goes back to 200 after a second.
                if (headerDTO.getSortType() == 100) {
                    headerDTO.setSortType(200);
                } else {
                    headerDTO.setSortType(100);
                }
                if (adapter != null) {
                    adapter.replaceHeaderItem(headerDTO);
                }
                break;

            /** 리스트형, 앨범형 Qna */
            case 43:
                // Action 43 switches the view type the same way: 100 becomes 200, and anything
                // else becomes 100.
                if (object != null && object instanceof QnaHeaderDTO) {
                    headerDTO = (QnaHeaderDTO) object;
                }
                if (headerDTO.getViewType() == 100) {
                    headerDTO.setViewType(200);
                } else {
                    headerDTO.setViewType(100);
                }
                if (adapter != null) {
                    adapter.replaceHeaderItem(headerDTO);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {

    }

    /**
     * Sends each returning screen's result back to the row that opened it, through advertiseDTO
     * and questionPost as onClick left them. A write result is the exception: it can arrive with
     * no row stored.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intentData) {

        // The base class sees every result first; the checks below then match on request code and
        // result code.
        super.onActivityResult(requestCode, resultCode, intentData);
        /** Qna 작성 화면에서 작성 후 리스트로 돌아온 경우 */
        if (requestCode == REQ_MOVE_QNA_WRITE && resultCode == QnaWriteActivity.RESULT_WRITE_COMPLETE) {
            // New and edited posts both arrive as a serialized QuestionPostDTO under "data".
            QuestionPostDTO data = (QuestionPostDTO) intentData.getSerializableExtra("data");
            if (adapter != null) {
                if (advertiseDTO != null) {
                    advertiseDTO.setQuestionPost(data);
                } else {
                    // A new post (the write button forgot the last clicked row) gets a fresh
                    // wrapper to carry it to the adapter.
                    advertiseDTO = new QnaAdvertiseDTO();
                    advertiseDTO.setQuestionPost(data);
                }
                // Sort type 200 sends the wrapper to replaceItem; any other sort type sends it to
                // replacePopularItem. Example: after one tap of action 44 on the default header,
                // the sort type is 100, so replacePopularItem is used.
                if (headerDTO.getSortType() == 200) {
                    adapter.replaceItem(advertiseDTO);
                } else {
                    adapter.replacePopularItem(advertiseDTO);
                }
            }

        }

        // The modify popup returns 29814 to delete and 29558 to edit; any other result code does
        // nothing.
        if (requestCode == REQ_QNA_MODIFY_POPUP) {
            /** qna 삭제 버튼 */
            if (resultCode == 29814) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("커뮤니티")
                        .setAction("질문삭제")
                        .build());


                /**
                 * 게시글 삭제 버튼 : 작성글 리스트 삭제
                 **/
                Call<RetroResponse<Boolean>> request = QnaManager.api(context).deleteQuestionPost(questionPost.getId(), owner.getId());

                // The delete request uses the id of the current questionPost, so it removes the
                // post whose popup was opened.
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, context) {

                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {

                        // The row is removed only when the server reports true; a false result
                        // leaves the list unchanged.
                        Boolean result = (response.body()).getResult();

                        if (result) {
                            if (adapter != null) {
                                adapter.removeItem(advertiseDTO);
                            }
                        }
                    }
                });
            }

            /** qna 수정 버튼 */
            if (resultCode == 29558) {
                // An edit reopens the write screen with the current post and isModify. Its result
                // comes back as REQ_MOVE_QNA_WRITE while advertiseDTO still holds this row, so the
                // existing wrapper is updated in place.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("커뮤니티")
                        .setAction("질문수정")
                        .build());
                Intent intent = new Intent(context, QnaWriteActivity.class);
                intent.putExtra("questionPost", questionPost);
                intent.putExtra("isModify", true);
                fragment.startActivityForResult(intent, REQ_MOVE_QNA_WRITE);
            }
        }

        /** 컨텐츠 신고하기 - 사유선택팝업 */
        if (requestCode == REQ_REPORT_SELECT_POPUP) {

            // Result 29814 here means a reason was chosen; the reason arrives as the "reportType"
            // extra.
            if (resultCode == 29814) {

                int reportType = intentData.getIntExtra("reportType", -1);
                // -1 is the default when the extra is missing, so no report is sent without a
                // reason.
                if (reportType > -1) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("커뮤니티")
                            .setAction("신고하기 > 게시물 신고")
                            .build());

                    Call<RetroResponse<Boolean>> request = QnaManager.api(context).reportQuestionPost(questionPost.getId(), owner.getId(), reportType);

                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, context) {

                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {

                            Boolean result = (response.body()).getResult();
                            // A successful report hides the post from the list and then shows the
                            // confirmation dialog.
                            if (result) {
                                if (adapter != null) {
                                    adapter.removeItem(advertiseDTO);
                                }
                                Intent intent = new Intent(context, AKDialogActivity.class);
                                intent.putExtra("txtTitle", context.getString(R.string.reportTxt));
                                intent.putExtra("txtContent", context.getString(R.string.reportCompleteContent));
                                intent.putExtra("btnPositive", context.getString(R.string.btnConfirm));
                                fragment.startActivity(intent);
                            }
                        }

                        @Override
                        public void onAKFailure(AKException exception) {
                            if (exception != null && StringUtil.notEmpty(exception.getMessage())) {
                                AKToast.show(exception.getMessage());
                            }
                        }
                    });
                }
            }
        }

        //상대방 프로필 화면에서 돌아온 경우
        if (requestCode == REQ_MOVE_PROFILE && resultCode == 11 && intentData != null) {
            // Result 11 from the profile screen carries a MainSyncModel. A non-null isFollow sends
            // actions 50 and then 45 to the outer listener; otherwise only 45 is sent.
            MainSyncModel sync = (MainSyncModel) intentData.getSerializableExtra("sync");
            if (sync != null) {
                if (sync.isFollow() != null) {
                    itemClickListener.onClick(null, 50);
                    itemClickListener.onClick(null, 45);
                } else {
                    itemClickListener.onClick(null, 45);
                }
            }
        }
        // From the detail screen, result 10 brings back an updated post for the row, and result 5
        // asks for the row to be removed.
        if (requestCode == REQ_MOVE_QNA_DETAIL) {
            if (resultCode == 10 && intentData != null) {

                // The returned post replaces the field as well, so later actions use the updated
                // copy.
                questionPost = (QuestionPostDTO) intentData.getSerializableExtra("questionPost");
                if (adapter != null) {
                    // The same sort-type rule as for write results chooses between replaceItem and
                    // replacePopularItem.
                    if (headerDTO.getSortType() == 200) {
                        advertiseDTO.setQuestionPost(questionPost);

                        adapter.replaceItem(advertiseDTO);
                    } else {
                        advertiseDTO.setQuestionPost(questionPost);
                        adapter.replacePopularItem(advertiseDTO);
                    }
                }
            }

            if (resultCode == 5 && intentData != null) {

                questionPost = (QuestionPostDTO) intentData.getSerializableExtra("questionPost");
                if (adapter != null) {
                    // The returned post is set into the wrapper before removeItem, matching the
                    // other paths that change this row.
                    advertiseDTO.setQuestionPost(questionPost);
                    adapter.removeItem(advertiseDTO);
                }
            }

        }
    }

    /**
     * Resumes the adapter and then each visible ad row; only attached children are visited, since
     * getChildCount counts on-screen rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onResume();
        }

        if (recycler != null) {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View view = recycler.getChildAt(i);
                // Each child's holder is cast to BaseRecyclerRowView; only the two ad row types
                // get lifecycle calls.
                BaseRecyclerRowView holder = (BaseRecyclerRowView) recycler.getChildViewHolder(view);
                if (holder != null && holder instanceof AdvertiseListIntegrationView) {
                    ((AdvertiseListIntegrationView) holder).onResume();
                }
                if (holder != null && holder instanceof AdvertiseIntegrationView) {
                    ((AdvertiseIntegrationView) holder).onResume();
                }
            }
        }
    }
    /**
     * Pauses the adapter and the visible ad rows first and calls super.onPause last, the reverse
     * of onResume.
     */
    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.onPause();
        }
        if (recycler != null) {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View view = recycler.getChildAt(i);
                BaseRecyclerRowView holder = (BaseRecyclerRowView) recycler.getChildViewHolder(view);
                if (holder != null && holder instanceof AdvertiseListIntegrationView) {
                    ((AdvertiseListIntegrationView) holder).onPause();
                }
                if (holder != null && holder instanceof AdvertiseIntegrationView) {
                    ((AdvertiseIntegrationView) holder).onPause();
                }
            }
        }
        super.onPause();
    }

    /**
     * Saves the scroll position first, so setWidget can restore it if this adapter is attached
     * again. It then sends destroy to the adapter and to the visible ad rows.
     */
    @Override
    public void onDestroy() {

        if (recycler != null && recycler.getLayoutManager() != null) {

            recyclerViewState = recycler.getLayoutManager().onSaveInstanceState();
        }

        if (adapter != null) {
            adapter.onDestroy();
        }
        if (recycler != null) {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View view = recycler.getChildAt(i);
                BaseRecyclerRowView holder = (BaseRecyclerRowView) recycler.getChildViewHolder(view);
                if (holder != null && holder instanceof AdvertiseListIntegrationView) {
                    ((AdvertiseListIntegrationView) holder).onDestroy();
                }
                if (holder != null && holder instanceof AdvertiseIntegrationView) {
                    ((AdvertiseIntegrationView) holder).onDestroy();
                }
            }
        }
    }

    /**
     * At offset 0 the app bar is fully expanded; if the parent is the SwipeableViewPager, it is
     * allowed to intercept touches again so page swipes work.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0 && getParent() instanceof SwipeableViewPager) {
            ((SwipeableViewPager) getParent()).requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Smooth-scrolls the list back to its first position; it does nothing before setWidget has
     * bound the list.
     */
    @Override
    public void scrollTop() {
        if (recycler != null) {
            recycler.smoothScrollToPosition(0);
        }
    }

    /**
     * Reloads the adapter without showing the spinner, unlike pull-to-refresh and loadData.
     */
    @Override
    public void onRefresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }
}
