/*
 * Shows the current member's refused asks in a RecyclerView filled by RefuseAskAdapter, which
 * signals the end of each load through onDataLoadComplete so the swipe spinner can be stopped. Row
 * taps arrive in onClick with an action code; the tapped post is kept in the shared field post and
 * drives answer writing, image viewing, profile lookup, reporting or deletion. Reporting and paid
 * deletion run as chains of popups whose results come back to onActivityResult, and each step acts
 * on the same post field. After a successful removal, notifyPostChanged sets this activity's
 * result, and the activity finishes once the count check passes.
 */
package com.dorvaren.asked.activity.ask;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.ask.adapter.RefuseAskAdapter;
import com.dorvaren.asked.activity.ask.view.RefuseAskView;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.popup.ReportTypePopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.post.ReportPostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.view.custom.AKNavigationView;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class MyRefuseAskActivity extends AKBaseActivity implements ItemClickListener, OnDataLoadListener {

    /**
     * Request codes only need to be distinct, so onActivityResult can tell which launched screen
     * is returning.
     */
    private final static int REQ_MOVE_PROFILE = 26503;
    private static final int REQ_REFUSE_POPUP = 24576;
    private static final int REQ_REPORT_COMPLETE_POPUP = 8192;
    private static final int REQ_REPORT_SELECT_POPUP = 6457;
    private static final int REQ_REPORT_TYPE_POPUP = 18311;
    private static final int REQ_MOVE_WRITE_ANSEWER = 12880;
    private static final int REQ_MACARON_ASK_REPORT_POPUP = 13718;

    private AKNavigationView                    navigation;
    private SwipeRefreshLayout                  swipeRefresh;
    private RecyclerView                        recycler;
    private LinearLayoutManager                 linearLayoutManager;
    /**
     * Built on the first setWidget call and reused afterwards; the report and answer callbacks
     * null-check it before removing rows.
     */
    private RefuseAskAdapter                    adapter;
    /**
     * Current member taken from the application in setWidget; its id goes with every server call
     * and is compared with a post registrant's id.
     */
    private MemberDTO owner;
    /**
     * Last post passed to onClick, or the one returned by the answer screen; every popup result
     * acts on it, so it must still be the row that started the popup chain.
     */
    private PostDTO post;
    /**
     * Set to true only when an answer is written and never reset, so every later result intent
     * carries true.
     */
    private boolean isWriteOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only records the screen view with the inherited analytics tracker; layout and data setup
        // happen in setWidget.
        super.onCreate(savedInstanceState);
        tracker.setScreenName("거절질문");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent intent) {}

    @Override @SuppressWarnings("unchecked")
    protected void setWidget() {
        setContentView(R.layout.my_refuse_ask_activity);

        owner = AKApplication.getCurrentMember();
        navigation                  = setView(navigation, R.id.navigation);
        swipeRefresh                = setView(swipeRefresh, R.id.swipeRefresh);
        recycler                    = setView(recycler, R.id.recycler);

        // The stored feed color is prefixed with "#" so Color.parseColor gets a hex form; a
        // malformed value makes parseColor throw IllegalArgumentException.
        navigation.setBackGroundColor(Color.parseColor("#" + AKApplication.getMyFeedColor(this)));

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        swipeRefresh.setColorSchemeColors(Color.parseColor("#" + AKApplication.getMyFeedColor(this)));

        // Both branches turn the spinner on before refresh, because onDataLoadComplete only hides
        // a spinner that is already refreshing; they differ only in whether the adapter is
        // constructed.
        if (adapter == null) {
            swipeRefresh.setRefreshing(true);
            adapter = new RefuseAskAdapter(this, owner, this, this);
            adapter.refresh();
            recycler.setAdapter(adapter);
        } else {
            swipeRefresh.setRefreshing(true);
            adapter.refresh();
            recycler.setAdapter(adapter);
        }

        setEvent();
    }

    /**
     * Pull-to-refresh reloads through the adapter; without one, no load would ever complete to
     * clear the spinner, so it is dropped at once.
     */
    private void setEvent() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (adapter != null) {
                    adapter.refresh();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onDataLoadStart() {}

    @Override
    public void onDataLoadComplete() {
        // The null check covers a completion callback arriving while the view is not bound.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override @SuppressWarnings("unchecked")
    public void onClick(CoreModel object, int action) {

        // A non-post object leaves the previous post in place, so the action then applies to the
        // last post tapped.
        if (object != null && object instanceof PostDTO) post = (PostDTO)object;

        switch(action) {
            case 4 :
                moveAnswerWrite(false);
                break;
            case 13 :
                moveAnswerWrite(true);
                break;
            case 18:
                if (post != null) {
                    // Opens the image viewer at index 0 over the post's ask image list.
                    ImageDetailVO vo = new ImageDetailVO(0, post.getAskImageDTOList());
                    Intent intent = new Intent(this, ImageDetailActivity.class);
                    intent.putExtra("vo", vo);
                    startActivity(intent);
                }
                break;
            case 36:
                if (post != null) {
                    // Posts of type 100 or 200 never open a profile.
                    if (post.getType().intValue() == 100 || post.getType().intValue() == 200) break;
                    MemberDTO member = post.getRegistrant();
                    // Tapping one's own post does nothing; registrant and owner are compared by
                    // numeric id.
                    if (member != null && member.getId().longValue() != owner.getId().longValue()) {

                        tracker.send(new HitBuilders.EventBuilder().setCategory("거절질문").setAction("상대방프로필 이동").build());

                        // The full member is fetched from the server first, and the profile screen
                        // is opened with that fetched result rather than the registrant object.
                        Call<RetroResponse<MemberDTO>> memberRequest = MemberManager.api(this).getMember(member.getId(), owner.getId());
                        memberRequest.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(memberRequest, this, true) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                MemberDTO result = response.body().getResult();
                                Intent intent    = new Intent(MyRefuseAskActivity.this, UserProfileActivity.class);
                                intent.putExtra("member", result);
                                startActivityForResult(intent, REQ_MOVE_PROFILE);
                            }
                            @Override
                            public void onAKFailure(AKException exception){
                                // Failures only show a toast, and only when an exception is
                                // present.
                                if (exception != null) {
                                    AKToast.show(exception.getMessage());
                                }
                            }
                        });
                    }
                }
                break;
            case 1:    // 게시물 신고
                if (post != null){
                    // Types 200 and 400, or any post with positive points, first show a
                    // confirmation dialog; result 29814 from it then opens the same report select
                    // popup used by the else branch.
                    if(post.getType().intValue() == 200 || post.getType().intValue() == 400 || post.getPoint() > 0 )    {
                        Intent intent = new Intent(this, AKDialogActivity.class);
                        intent.putExtra("txtContent", getString(R.string.reportAskPopupContent));
                        intent.putExtra("btnNegative", getString(R.string.btnCancel));
                        intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                        startActivityForResult(intent, REQ_MACARON_ASK_REPORT_POPUP);
                    }else{
                        Intent intent = new Intent(this, ReportSelectPopupActivity.class);
                        startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
                    }
                }
                break;
            case 3:
                // Example: a type 200 post whose remainder time is still in the future gets a
                // confirmation popup and is deleted later in onActivityResult; a type 100 post, or
                // an expired one, is deleted here immediately.
                if ((post.getType().intValue() == 200 || post.getType().intValue() == 400) && !isExpiresDate()) {
                    Intent intent = new Intent(this, AKDialogActivity.class);
                    intent.putExtra("txtContent", getString(R.string.refuseAskPopupContent));
                    intent.putExtra("btnNegative", getString(R.string.btnCancel));
                    intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                    startActivityForResult(intent, REQ_REFUSE_POPUP);
                } else {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("거절질문").setAction("삭제하기").build());
                    Call<RetroResponse<Boolean>> request = PostManager.api(this).deletePost(post.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            // The row is removed only when the server returns true; false or null
                            // leaves the list unchanged.
                            if (result != null && result && adapter != null) {
                                adapter.removeItem(post);
                                notifyPostChanged(10);
                                // Finishes when at most one item is counted after removal: a count
                                // of 2 gives 1 and stays, a count of 1 gives 0 and finishes.
                                if ((adapter.getItemCount() - 1) <= 0) finish();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {}

    /**
     * Treats the remainder time as an absolute end time in epoch milliseconds; a post without one
     * counts as expired.
     */
    private boolean isExpiresDate() {
        boolean result = true;
        if (post.getRemainderTime() != null) {   // 제한일이 있는 질문만
            // The locale argument does not affect getTimeInMillis, which is always epoch
            // milliseconds.
            Calendar now = Calendar.getInstance(Locale.KOREA);
            Long currentCount = post.getRemainderTime() - now.getTimeInMillis();
            // Example: remainder = now + 60000 gives 60000 > 0, so the post is not expired.
            if (currentCount > 0) result = false;
        }
        return result;
    }

    // 답변 작성 화면으로 이동 (isDetail: 피드상세에서 이동)
    private void moveAnswerWrite(boolean isDetail) {
        if (isDetail) tracker.send(new HitBuilders.EventBuilder().setCategory("거절질문").setAction("피드상세").build());
        else          tracker.send(new HitBuilders.EventBuilder().setCategory("거절질문").setAction("답변하기").build());
        // The isDetail flag only changes the analytics label; both paths open the same screen with
        // the current post.
        Intent intent = new Intent(this, AnswerWriteActivity.class);
        intent.putExtra("post", post);
        startActivityForResult(intent, REQ_MOVE_WRITE_ANSEWER);
    }

    @Override @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Second half of the confirmed delete started in onClick action 3, using the post stored
        // before the popup opened.
        if (requestCode == REQ_REFUSE_POPUP && resultCode == 29814) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("거절질문(유료)").setAction("삭제하기").build());
            Call<RetroResponse<Boolean>> request = PostManager.api(this).deletePost(post.getId(), owner.getId());
            request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                @Override
                public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                    Boolean result = response.body().getResult();
                    if (result != null && result && adapter != null) {
                        adapter.removeItem(post);
                        notifyPostChanged(10);
                        if ((adapter.getItemCount() - 1) <= 0) finish();
                    }
                }
            });
        }

        // 신고유형 선택 popup
        if (requestCode == REQ_MACARON_ASK_REPORT_POPUP && resultCode == 29814){
            // Result 29814 from the confirmation leads into the same report select popup used by
            // onClick action 1.
            Intent intent = new Intent(this, ReportSelectPopupActivity.class);
            startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
        }
        if (requestCode == REQ_REPORT_SELECT_POPUP && resultCode == 29814) {
            // The default of -1 means a missing type, and only positive types are forwarded to the
            // type popup.
            int reportType = data.getIntExtra("reportType" , -1);
            if(reportType > 0){
                Intent intent = new Intent(this, ReportTypePopupActivity.class);
                intent.putExtra("reportType" , reportType);
                startActivityForResult(intent, REQ_REPORT_TYPE_POPUP);
            }
        }
        if (requestCode == REQ_REPORT_TYPE_POPUP && resultCode == 29814) {
            // The type popup returns the report type together with a state that picks report-only
            // or report-and-block.
            int reportType      = data.getIntExtra("reportType", -1);
            int state           = data.getIntExtra("reportStateType", -1);
            if (reportType > 0) {
                // Only state 1 reports alone; any other value, including a missing -1, reports and
                // blocks.
                if (state == 1) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("거절질문").setAction("신고하기 > 게시물 신고").build());
                    Call<RetroResponse<ReportPostDTO>> request = PostManager.api(this).reportPostRegister(post.getId(), owner.getId(), reportType);
                    request.enqueue(new RetryableCallback<RetroResponse<ReportPostDTO>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<ReportPostDTO>> call, Response<RetroResponse<ReportPostDTO>> response) {
                            ReportPostDTO result = response.body().getResult();
                            // On success the result is set, the row is removed and a completion
                            // dialog opens; the count check waits until that dialog returns.
                            if (result != null) {
                                notifyPostChanged(10);
                                if (adapter != null) {
                                    adapter.removeItem(post);
                                }
                                showReportComplete();
                            }
                        }
                    });
                } else {  // 차단하기
                    tracker.send(new HitBuilders.EventBuilder().setCategory("거절질문").setAction("신고하기 > 게시물 신고 및 작성자 차단").build());
                    Call<RetroResponse<ReportPostDTO>> request = PostManager.api(this).reportPostRegisterAndBlock(post.getId(), owner.getId(), reportType);
                    request.enqueue(new RetryableCallback<RetroResponse<ReportPostDTO>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<ReportPostDTO>> call, Response<RetroResponse<ReportPostDTO>> response) {
                            ReportPostDTO result = response.body().getResult();
                            if (result != null) {
                                notifyPostChanged(10);
                                if (adapter != null) {
                                    adapter.removeItem(post);
                                }
                                showReportComplete();
                            }
                        }
                    });
                }
            }
        }
        // Runs whatever the completion dialog's result code is, so closing it by any means can end
        // the screen.
        if (requestCode == REQ_REPORT_COMPLETE_POPUP && (adapter.getItemCount() - 1) <= 0) finish();

        if (requestCode == REQ_MOVE_WRITE_ANSEWER) {
            if (resultCode == AnswerWriteActivity.RESULT_ANSWER_POST_WRITE_OK) {
                // The post returned by the answer screen replaces the stored one before removal.
                post = (PostDTO) data.getSerializableExtra("data");
                if (adapter != null) {
                    adapter.removeItem(post);
                    // Set before notifyPostChanged so the result intent carries true.
                    isWriteOk = true;
                    notifyPostChanged(10);
                    if ((adapter.getItemCount() - 1) <= 0) finish();
                }
            } else if (resultCode == AnswerWriteActivity.RESULT_REMOVE_ASK) {
                // A removed ask is taken out of the list like an answered one, but isWriteOk stays
                // unchanged.
                post = (PostDTO) data.getSerializableExtra("data");
                adapter.removeItem(post);
                notifyPostChanged(10);
                if ((adapter.getItemCount() - 1) <= 0) finish();
            }
        }
    }

    // 게시물 신고완료 팝업
    private void showReportComplete() {
        Intent intent = new Intent(this, AKDialogActivity.class);
        intent.putExtra("txtTitle",     getString(R.string.reportTxt));
        intent.putExtra("txtContent",   getString(R.string.reportCompleteContent));
        intent.putExtra("btnPositive",  getString(R.string.btnConfirm));
        startActivityForResult(intent, REQ_REPORT_COMPLETE_POPUP);
    }

    /**
     * Every caller passes 10; each call overwrites the previous result, so the last call before
     * finishing is what the caller receives.
     */
    private void notifyPostChanged(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("isWriteOk", isWriteOk);
        setResult(resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Visits only the row views currently attached to the RecyclerView and calls initTimer on
        // the RefuseAskView rows; the cast assumes every holder is a BaseRecyclerRowView.
        if (recycler != null) {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View child = recycler.getChildAt(i);
                RecyclerView.ViewHolder holder = recycler.getChildViewHolder(child);
                BaseRecyclerRowView rowView = (BaseRecyclerRowView)holder;
                if (rowView != null) {
                    if (rowView instanceof RefuseAskView) {
                        ((RefuseAskView) rowView).initTimer();
                    }
                }
            }
        }
    }
}
