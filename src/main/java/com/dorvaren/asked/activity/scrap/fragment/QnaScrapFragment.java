/*
 * Shows the member's stored Q&A posts in a pull-to-refresh list, with an empty-state view and
 * button, and routes taps on posts to popups and to the detail, profile, image and write screens.
 * Loading is deferred: loadData, called by the host when the page is shown, refreshes the adapter
 * if it exists. Otherwise it only sets dataLoaded, and onCreateView does the first refresh. The
 * fragment passes itself to the adapter twice, matching the two listener interfaces it implements,
 * so loads end in onDataLoadComplete and taps arrive in onClick. onClick keeps the tapped post in
 * questionPost, and the onActivityResult branches reuse it for modify, delete and report requests.
 * Changes are passed to the host through notifyQnaChanged as action 54.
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
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ModifyPopupActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.activity.qna.QnaWriteActivity;
import com.dorvaren.asked.activity.scrap.ScrapActivity;
import com.dorvaren.asked.activity.scrap.fragment.adapter.QnaScrapAdapter;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.QnaManager;

import retrofit2.Call;
import retrofit2.Response;

public class QnaScrapFragment extends AKBaseFragment implements ItemClickListener, OnDataLoadListener{

    /**
     * Each request code tells onActivityResult which launched screen a result comes from; the
     * values only need to differ from one another.
     */
    private final int REQ_MOVE_QNA_WRITE = 0x3211;
    private final int REQ_QNA_MODIFY_POPUP = 0x6557;
    private final int REQ_REPORT_SELECT_POPUP = 0x1941;
    private final int REQ_MOVE_PROFILE = 0x6984;
    private final int REQ_MOVE_QNA_DETAIL = 0x6689;

    //Vairable********************************************
    private boolean dataLoaded = false;
    /**
     * dataLoaded becomes true on the first loadData call. isFirstLoad makes sure onCreateView's
     * deferred refresh for that case happens only once.
     */
    private boolean isFirstLoad = true;

    /**
     * The last tapped post. The onActivityResult branches reuse it after a popup returns, and it
     * is replaced by the post returned from the detail screen or by a removal result.
     */
    private QuestionPostDTO questionPost;

    //Widget************************************************
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    private LinearLayoutManager linearLayoutManager;
    private View emptyView;
    private TextView emptyContent;
    private MaterialRippleLayout emptyBtn;
    private TextView emptyBtnTxt;

    //Data*************************************************
    private QnaScrapAdapter adapter;
    private MemberDTO owner;
    private ItemClickListener itemClickListener;
    /**
     * The sync model returned by the profile screen. notifyQnaChanged forwards it each time until
     * it is replaced.
     */
    private MainSyncModel model;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Fields are set directly rather than through an arguments Bundle, so a fragment recreated by
     * the system starts with them null. onCreateView falls back to the current member and to a
     * host that implements ItemClickListener.
     */
    public static QnaScrapFragment getFragment(MemberDTO owner, ItemClickListener itemClickListener){
        QnaScrapFragment qnaScrapFragment = new QnaScrapFragment();
        qnaScrapFragment.owner = owner;
        qnaScrapFragment.itemClickListener = itemClickListener;
        return qnaScrapFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated with no parent; setView then looks up the widgets inside rootView.
        rootView = inflater.inflate(R.layout.scrap_fragment, null);

        swipeRefresh = setView(swipeRefresh, R.id.swipeRefresh);
        recycler = setView(recycler, R.id.recycler);
        emptyView = setView(emptyView, R.id.emptyView);
        emptyContent = setView(emptyContent, R.id.emptyContent);
        emptyBtn = setView(emptyBtn, R.id.emptyBtn);
        emptyBtnTxt = setView(emptyBtnTxt, R.id.emptyBtnTxt);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        swipeRefresh.setColorSchemeColors(Color.parseColor("#" + AKApplication.getFeedColor(getActivity())));
        // The adapter is created once per fragment instance. When the view is rebuilt, for example
        // after the page was off screen, the existing adapter and its items are attached again.
        if(adapter == null){
            if(owner == null) {
                owner = AKApplication.getCurrentMember();
            }
            if(itemClickListener == null && getActivity() instanceof ItemClickListener) {
                itemClickListener = (ItemClickListener) getActivity();
            }
            adapter = new QnaScrapAdapter(getActivity(), owner, this, this);
            // Covers a loadData call that arrived before this view existed. For example, if the
            // host calls loadData on this page in its setWidget, adapter was null then, so
            // dataLoaded was only marked and the refresh happens here.
            if(isFirstLoad && dataLoaded){
                swipeRefresh.setRefreshing(true);
                adapter.refresh();
                isFirstLoad = false;
            }
            recycler.setAdapter(adapter);
        }else{
            recycler.setAdapter(adapter);
        }

        initEmptyView();
        setEvent();

        return rootView;
    }

    private void setEvent(){

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without an adapter the spinner is stopped at once, because no load will ever
                // call onDataLoadComplete.
                if(adapter != null){
                    adapter.refresh();
                }else{
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        emptyBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Action 52 makes ScrapActivity finish with result 52.
                itemClickListener.onClick(null, 52);
            }
        });

    }

    @Override
    public void loadData() {
        // The screen view is sent on every call, including later tab selections that do not
        // reload.
        if (tracker != null) {
            tracker.setScreenName("커뮤니티 보관");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        IgawAdbrix.firstTimeExperience("커뮤니티 보관");

        // Re-read on each call so that later requests use the current member.
        owner = AKApplication.getCurrentMember();
        // A refresh happens only on the first call. Later calls, such as selecting the tab again,
        // leave the list alone, and only pull-to-refresh reloads it. With no adapter yet, the flag
        // alone is set and onCreateView performs the refresh.
        if (adapter != null && !dataLoaded) {
            swipeRefresh.setRefreshing(true);
            adapter.refresh();
            dataLoaded = true;
        } else if (!dataLoaded) {
            dataLoaded = true;
        }
    }

    /**
     * The button's background tint multiplies with the feed color, so the empty-state button
     * follows the same color as the host's tabs.
     */
    private void initEmptyView(){
        emptyContent.setText(getString(R.string.qnaScrapEmptyContent));
        emptyBtnTxt.setText(getString(R.string.qnaScrapEmptyBtnTxt));
        ViewCompat.setBackgroundTintMode(emptyBtnTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(emptyBtnTxt, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(getActivity()))));
    }

    @Override
    public void onDataLoadStart() {

    }

    @Override
    public void onDataLoadComplete() {
        // Stops the spinner from loadData, onCreateView or a pull, whichever started it.
        if(swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);

        // One row of the adapter's count is not counted as a post, so the list is shown only when
        // the count is 2 or more. For example, a count of 1 gives 0 > 0, which is false, so the
        // empty view is shown and the refresh layout is hidden.
        if(adapter != null && adapter.getItemCount() - 1 > 0){
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else{
            swipeRefresh.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(CoreModel object, int action) {
        // Actions sent without a QuestionPostDTO fall back to the post remembered from an earlier
        // tap.
        if(object != null && object instanceof QuestionPostDTO){
            questionPost = (QuestionPostDTO) object;
        }

        switch (action){
            // For the member's own post, a post with answers only gets a warning dialog, while one
            // without answers opens the modify/delete popup. For anyone else's post the report
            // popup opens; both popup results come back in onActivityResult.
            case 1:
                if(questionPost != null){
                    MemberDTO member = questionPost.getRegistrant();
                    if(AKApplication.isCurrentUser(member.getId())){
                        if(questionPost.getAnswerCount() > 0){
                            Intent intent = new Intent(getActivity(), AKDialogActivity.class);
                            intent.putExtra("txtContent",getString(R.string.qnaDeleteWarningTxt));
                            intent.putExtra("btnPositive",getString(R.string.btnConfirm));
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getActivity(), ModifyPopupActivity.class);
                            intent.putExtra("isQna", true);
                            startActivityForResult(intent , REQ_QNA_MODIFY_POPUP);
                        }
                    }else{
                        Intent intent = new Intent(getActivity(), ReportSelectPopupActivity.class);
                        startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
                    }
                }
                break;
            // Opens the detail screen with isStartAnswer set to true; its result is handled like
            // action 13's.
            case 4:
                if(questionPost != null){
                    MemberDTO member = questionPost.getRegistrant();
                    Intent intent = new Intent(getActivity(), QnaDetailActivity.class);
                    intent.putExtra("questionPost",questionPost);
                    intent.putExtra("isStartAnswer", true);
                    startActivityForResult(intent, REQ_MOVE_QNA_DETAIL);
                }
                break;
            // Only another member's profile is fetched; a tap on one's own profile does nothing
            // here. The request sends the target member's id and the owner's id.
            case 12:
                if(questionPost != null){
                    MemberDTO member = questionPost.getRegistrant();

                    if(member != null && !AKApplication.isCurrentUser(member.getId())){
                        tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 커뮤니티 보관").setAction("상대방프로필 이동").build());
                        Call<RetroResponse<MemberDTO>> request = MemberManager.api(getActivity()).getMember(member.getId(), owner.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, getActivity(), true) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                // The response can arrive after the fragment has been detached,
                                // when getActivity would no longer give a usable context.
                                if (!isAdded()) return;
                                MemberDTO result = response.body().getResult();

                                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                                intent.putExtra("member", result);
                                startActivityForResult(intent, REQ_MOVE_PROFILE);
                            }

                            @Override
                            public void onAKFailure(AKException exception) {
                                if(exception != null){
                                    AKToast.show(exception.getMessage());
                                }
                            }
                        });
                    }

                }
                break;
            case 13:
                if(questionPost != null){
                    Intent intent = new Intent(getActivity(), QnaDetailActivity.class);
                    intent.putExtra("questionPost",questionPost);
                    startActivityForResult(intent, REQ_MOVE_QNA_DETAIL);
                }
                break;
            case 18:
                // Opens the image viewer on the tapped post's image list, built with 0 as the
                // first argument.
                ImageDetailVO vo = new ImageDetailVO(0, questionPost.getQuestImageDTOList());
                Intent imageIntent = new Intent(getActivity(), ImageDetailActivity.class);
                imageIntent.putExtra("vo", vo);
                startActivity(imageIntent);
                break;
            case 21:
                if(questionPost != null){
                    // The final copy ties the response to the post that was tapped, even if
                    // questionPost changes before the server answers.
                    final QuestionPostDTO storagePost = questionPost;
                    Call<RetroResponse<Boolean>> request = QnaManager.api(getActivity()).registQuestionPostStorage(storagePost.getId(),owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, getActivity()) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            // The server answers whether the post is stored now. If it ends up
                            // unstored, it is removed from this list.
                            Boolean result = response.body().getResult();
                            if(result != null){
                                storagePost.setCheckStorage(result);
                            }

                            // A null result keeps the post's previous storage state. The host is
                            // notified whether or not the post was removed.
                            if(!storagePost.isCheckStorage() && adapter != null){
                                adapter.removeItem(storagePost);
                            }
                            notifyQnaChanged();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Puts the edited post returned by the writer in place of the old one in the list.
        if(requestCode == REQ_MOVE_QNA_WRITE && resultCode == QnaWriteActivity.RESULT_WRITE_COMPLETE){
            QuestionPostDTO questionPostDTO = (QuestionPostDTO) data.getSerializableExtra("data");
            if(adapter != null) adapter.replaceItem(questionPostDTO);
            notifyQnaChanged();
        }

        //글 수정/삭제 Popup
        if(requestCode == REQ_QNA_MODIFY_POPUP){
            //글 수정
            if(resultCode == 29558){
                // Reopens the writer in modify mode on the remembered post; its completion returns
                // through REQ_MOVE_QNA_WRITE.
                tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 커뮤니티 보관").setAction("질문수정").build());
                Intent intent = new Intent(getActivity(), QnaWriteActivity.class);
                intent.putExtra("questionPost", questionPost);
                intent.putExtra("isModify", true);
                startActivityForResult(intent, REQ_MOVE_QNA_WRITE);
            }
            //글 삭제
            if(resultCode == 29814){
                tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 커뮤니티 보관").setAction("질문삭제").build());
                // Deletes the remembered post for the owner; it is removed from the list only when
                // the server returns true.
                Call<RetroResponse<Boolean>> request = QnaManager.api(getActivity()).deleteQuestionPost(questionPost.getId(), owner.getId());
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, getActivity()) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                        Boolean result = response.body().getResult();
                        if(result){
                            if(adapter != null) adapter.removeItem(questionPost);
                            notifyQnaChanged();
                        }
                    }
                });
            }
        }

        //신고하기 Popup
        if(requestCode == REQ_REPORT_SELECT_POPUP){
            if(resultCode == 29814){
                // -1 is the default for a missing extra, so a report is sent only when the popup
                // returned a type of 0 or more.
                int reportType = data.getIntExtra("reportType",-1);
                if(reportType > -1){
                    tracker.send(new HitBuilders.EventBuilder().setCategory("보관함 > 커뮤니티 보관").setAction("신고하기 > 게시물 신고").build());
                    Call<RetroResponse<Boolean>> request = QnaManager.api(getActivity()).reportQuestionPost(questionPost.getId(), owner.getId(), reportType);
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, getActivity()) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            // On success the reported post leaves the list, the host is notified,
                            // and a completion dialog opens.
                            if(result){
                                if(adapter != null) adapter.removeItem(questionPost);
                                notifyQnaChanged();

                                //팝업띄우기
                                Intent intent = new Intent(getActivity(),AKDialogActivity.class);
                                intent.putExtra("txtTitle",getString(R.string.reportTxt));
                                intent.putExtra("txtContent",getString(R.string.reportCompleteContent));
                                intent.putExtra("btnPositive",getString(R.string.btnConfirm));
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onAKFailure(AKException exception) {
                            // Failures with an empty message show no toast.
                            if(exception != null && StringUtil.notEmpty(exception.getMessage())){
                                AKToast.show(exception.getMessage());
                            }
                        }
                    });
                }
            }
        }

        //프로필 이동
        if(requestCode == REQ_MOVE_PROFILE && resultCode == 11){
            // The stored model is also sent with every later notifyQnaChanged call until another
            // profile result replaces it.
            if(data != null) model = (MainSyncModel) data.getSerializableExtra("sync");
            notifyQnaChanged();
        }

        // The returned post replaces the listed one. The host is notified even when no data came
        // back.
        if(requestCode == REQ_MOVE_QNA_DETAIL && resultCode == 10){
            if(data != null){
                questionPost = (QuestionPostDTO) data.getSerializableExtra("questionPost");
                if(adapter != null) adapter.replaceItem(questionPost);
            }
            notifyQnaChanged();
        }

        // Result code 5 from any screen removes the post carried in the data.
        if(resultCode == 5 && data != null){
            questionPost = (QuestionPostDTO) data.getSerializableExtra("questionPost");
            if(adapter != null) adapter.removeItem(questionPost);
            notifyQnaChanged();
        }
    }

    /**
     * Has effect only when hosted by ScrapActivity. It sets the host's Q&A modify flag first, so
     * the result intent that action 54 then builds in the host reports isQnaModify as true,
     * together with the model when one is present.
     */
    private void notifyQnaChanged(){
        if(getActivity() != null && getActivity() instanceof  ScrapActivity){
            ((ScrapActivity)getActivity()).setQnaModify(true);
            itemClickListener.onClick(model, 54);
        }
    }
}
