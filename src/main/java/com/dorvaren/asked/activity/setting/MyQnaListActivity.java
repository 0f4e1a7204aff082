/*
 * A list of the current member's questions (listType 100) or answers (any other value), loaded by
 * MyQnaAdapter, which reports load completion through onDataLoadComplete and item taps through
 * onClick. onClick stores the tapped post in questionPost and, by action code, opens popups, the
 * detail screen, the image viewer or another member's profile, or toggles storage on the server.
 * onActivityResult then edits, deletes or reports that stored post, or applies the post returned
 * by the detail screen, and updates the adapter to match. After each change notifyQnaChanged sets
 * result code 10, adding the sync model when a profile screen returned one, so the opener can
 * refresh.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ModifyPopupActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.activity.qna.QnaWriteActivity;
import com.dorvaren.asked.activity.setting.adapter.MyQnaAdapter;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.QnaManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Project : asked Package : com.dorvaren.asked.activity.setting. FileName : MyQnaListActivity.java
 * Description : 내 질문/대답 목록
 */
public class MyQnaListActivity extends AKBaseActivity implements ItemClickListener, OnDataLoadListener {
    /**
     * Request codes that let onActivityResult tell which started screen is returning.
     */
    private final int REQ_MOVE_QNA_WRITE = 12817;
    private final int REQ_QNA_MODIFY_POPUP = 25943;
    private final int REQ_REPORT_SELECT_POPUP = 6465;
    private final int REQ_MOVE_PROFILE = 27012;
    private final int REQ_MOVE_QNA_DETAIL = 26249;

    /**
     * Current member; its id goes with every request and it is passed to the adapter.
     */
    private MemberDTO owner;
    /**
     * Sync data from a profile screen; stays null until one returns code 11, and is then attached
     * to every later result.
     */
    private MainSyncModel model;
    private AKNavigationView navigation;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recycler;
    private View emptyView;

    /**
     * Created once in setWidget and reused if setWidget runs again.
     */
    private MyQnaAdapter adapter;
    // 내 질문/대답 구분
    // 내 질문 : 100
    // 내 대답 : 200
    private int listType = 100;

    /**
     * Last post tapped in onClick; the modify, delete and report results act on it, so it must
     * still hold the post the popup was opened for.
     */
    private QuestionPostDTO questionPost;
    private TextView emptyContent, emptyBtnTxt;
    private MaterialRippleLayout qnaMoveBtn;

    /**
     * listType comes from the "listType" extra and stays 100 when the extra or the intent is
     * missing.
     */
    @Override protected void setData(Intent intent) {
        if (intent != null) {
            listType = intent.getIntExtra("listType", 100);
        }
    }

    /**
     * Inflates the layout, picks titles and empty text by listType, and starts the first load.
     */
    @Override protected void setWidget() {
        setContentView(R.layout.my_qna_list_activity);

        owner = AKApplication.getCurrentMember();

        navigation = setView(navigation, R.id.navigation);
        swipeRefresh = setView(swipeRefresh, R.id.swipeRefresh);
        recycler = setView(recycler, R.id.recycler);
        emptyView = setView(emptyView, R.id.emptyView);
        emptyContent = setView(emptyContent, R.id.emptyContent);
        qnaMoveBtn = setView(qnaMoveBtn, R.id.qnaMoveBtn);
        emptyBtnTxt = setView(emptyBtnTxt, R.id.emptyBtnTxt);

        // The feed color string gets a "#" prefix before parsing.
        swipeRefresh.setColorSchemeColors(Color.parseColor("#" + AKApplication.getFeedColor(this)));

        navigation.setTitleTxtColor("#000000");

        // Any listType other than 100 gets the answer titles and empty text.
        if (listType == 100) {
            navigation.setTitleText(getString (R.string.qnaAskListTitleTxt));
            emptyContent.setText(getString(R.string.qnaAskListEmptyContent));
        } else {
            navigation.setTitleText(getString (R.string.qnaAnswerListTitleTxt));
            emptyContent.setText(getString(R.string.qnaAnswerListEmptyContent));
        }

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        // The first pass shows the spinner before the load starts; onDataLoadComplete hides it. A
        // reused adapter is refreshed and attached again.
        if (adapter == null) {
            swipeRefresh.setRefreshing(true);
            adapter = new MyQnaAdapter(this, owner, listType, this, this);
            adapter.refresh();
            recycler.setAdapter(adapter);
        } else {
            adapter.refresh();
            recycler.setAdapter(adapter);
        }

        ViewCompat.setBackgroundTintMode(emptyBtnTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(emptyBtnTxt, ColorStateList.valueOf(Color.parseColor("#0893f4")));

        setEvent();
    }

    private void setEvent() {
        // 당겨서 새로고침
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // adapter.refresh ends the spinner through onDataLoadComplete; with no adapter the
                // spinner is stopped at once.
                if (adapter != null) {
                    adapter.refresh();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // 질문하러가기/답변하러가기: 결과 코드 전달 후 종료
        qnaMoveBtn.setOnClickListener(new OnOneClickListener() {
            public void onClicked(View v) {
                // Sets result 52 and closes; the opener decides what happens next.
                setResult(52);
                finish();
            }
        });
    }

    @Override public void onDataLoadStart() {
    }

    /**
     * Stops the spinner, then shows the list or the empty view from the adapter's item count.
     */
    @Override public void onDataLoadComplete() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        // 데이터가 비어있을때 처리
        if (adapter != null && adapter.getItemCount() - 1 > 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a QuestionPostDTO replaces questionPost; a null or other model leaves the previous post
     * in place for the action below.
     */
    @Override public void onClick(final CoreModel object, int action) {
        // Qna 아이템 클릭
        if (object != null && object instanceof QuestionPostDTO) {
            questionPost = (QuestionPostDTO) object;
        }

        switch (action) {
            // The member's own post with answers only gets an info dialog; their own post without
            // answers opens the modify/delete popup; anyone else's post opens the report popup.
            case 1 :
                if (questionPost != null) {
                    MemberDTO member = questionPost.getRegistrant();

                    // 본인 글
                    if (AKApplication.isCurrentUser(member.getId())) {
                        // 질문에 답변이 있으면 삭제 불가 안내
                        if (questionPost.getAnswerCount() > 0) {
                            // alert 노출
                            Intent intent = new Intent(this, AKDialogActivity.class);
                            intent.putExtra("txtContent", getString(R.string.qnaDeleteWarningTxt));
                            intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                            startActivity(intent);
                        } else {
                            // The popup's results are handled under REQ_QNA_MODIFY_POPUP in
                            // onActivityResult.
                            Intent intent = new Intent(this, ModifyPopupActivity.class);
                            intent.putExtra("isQna", true);
                            startActivityForResult(intent, REQ_QNA_MODIFY_POPUP);
                        }
                    } else {
                        // 신고 팝업 노출
                        Intent intent = new Intent(this, ReportSelectPopupActivity.class);
                        startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
                    }
                }
                break;

            // Opens the detail screen with isStartAnswer set; its result comes back under
            // REQ_MOVE_QNA_DETAIL.
            case 4 :
                if (questionPost != null) {
                    MemberDTO member = questionPost.getRegistrant();
                    // 질문 상세 화면으로 이동하여 답변 시작
                    Intent intent = new Intent(this, QnaDetailActivity.class);
                    intent.putExtra("questionPost", questionPost);
                    intent.putExtra("isStartAnswer", true);
                    startActivityForResult(intent, REQ_MOVE_QNA_DETAIL);
                }
                break;

            // Sends the storage request, then flips the post's storage flag locally whenever
            // onFinalResponse runs and replaces the adapter entry.
            case 21 :
                if (questionPost != null) {
                    // The local copy keeps the callback on the post tapped now, even if a later
                    // tap replaces the field.
                    final QuestionPostDTO questionPost = this.questionPost;
                    Call<RetroResponse<Boolean>> request =
                        QnaManager.api(this).registQuestionPostStorage(questionPost.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            if (questionPost.isCheckStorage() == true) {
                                questionPost.setCheckStorage(false);
                            } else {
                                questionPost.setCheckStorage(true);
                            }

                            if (adapter != null) {
                                adapter.replaceItem(questionPost);
                            }

                            notifyQnaChanged();
                        }
                    });
                }
                break;

            // Opens the image viewer at index 0 with the post's image list.
            case 18 :
                ImageDetailVO vo = new ImageDetailVO(0, questionPost.getQuestImageDTOList());
                Intent intent = new Intent(this, ImageDetailActivity.class);
                intent.putExtra("vo", vo);
                startActivity(intent);
                break;

            // Only for another member's post: fetches the full member by id, then opens the
            // profile; its result comes back under REQ_MOVE_PROFILE.
            case 12 :
                if (questionPost != null) {
                    MemberDTO member = questionPost.getRegistrant();

                    if (member != null && !AKApplication.isCurrentUser(member.getId())) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티").setAction("상대방프로필 이동").build());

                        Call<RetroResponse<MemberDTO>> request = MemberManager.api(this).getMember(member.getId(), owner.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, this, true) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                MemberDTO result = response.body().getResult();

                                Intent intent = new Intent(MyQnaListActivity.this, UserProfileActivity.class);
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
                break;

            // 질문 상세 화면 이동
            case 13 :
                if (questionPost != null) {
                    Intent intent2 = new Intent(this, QnaDetailActivity.class);
                    intent2.putExtra("questionPost", questionPost);
                    startActivityForResult(intent2, REQ_MOVE_QNA_DETAIL);
                }
                break;

            default :
                break;
        }
    }

    /**
     * Popup clicks from the adapter are ignored on this screen.
     */
    @Override public void onClickPopup(CoreModel object, int action, View view) {

    }

    /**
     * The blocks are independent checks on requestCode; the modify, delete and report blocks use
     * questionPost from the last onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 수정 완료되면 해당 질문글만 수정하기
        if (requestCode == REQ_MOVE_QNA_WRITE && resultCode == QnaWriteActivity.RESULT_WRITE_COMPLETE) {
            // The edited post from the write screen replaces its entry in place, so the list is
            // not reloaded.
            QuestionPostDTO questionPostDTO = (QuestionPostDTO) (data.getSerializableExtra("data"));
            if (adapter != null) {
                adapter.replaceItem(questionPostDTO);
            }

            notifyQnaChanged();
        }

        // 수정하기/삭제하기 팝업
        if (requestCode == REQ_QNA_MODIFY_POPUP) {
            // 질문글 수정
            if (resultCode == 29558) {
                // The edit code opens the write screen in modify mode; its completion returns
                // under REQ_MOVE_QNA_WRITE above.
                tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 관리 > 내 질문").setAction("질문수정").build());
                Intent intent = new Intent(this, QnaWriteActivity.class);
                intent.putExtra("questionPost", questionPost);
                intent.putExtra("isModify", true);
                startActivityForResult(intent, REQ_MOVE_QNA_WRITE);
            }

            // 질문글 삭제
            if (resultCode == 29814) {
                // The delete code asks the server to delete the stored post and removes it from
                // the list only when the result is true.
                tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 관리 > 내 질문").setAction("질문삭제").build());
                Call<RetroResponse<Boolean>> request =
                    QnaManager.api(this).deleteQuestionPost(questionPost.getId(), owner.getId());
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                        Boolean result = response.body().getResult();
                        if (result == true) {
                            if (adapter != null) {
                                adapter.removeItem(questionPost);
                            }

                            notifyQnaChanged();
                        }
                    }
                });
            }
        }

        // 신고하기
        if (requestCode == REQ_REPORT_SELECT_POPUP && resultCode == 29814) {
            // The report reason comes from "reportType"; a missing value gives -1, and then
            // nothing is sent.
            int reportType = data.getIntExtra("reportType", -1);
            if (reportType > -1) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 관리 > 내 답변").setAction("신고하기 > 게시물 신고").build());
                Call<RetroResponse<Boolean>> request =
                    QnaManager.api(this).reportQuestionPost(questionPost.getId(), owner.getId(), reportType);
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                        Boolean result = response.body().getResult();

                        // After a successful report the post leaves the list, the opener is
                        // notified and a confirmation dialog is shown.
                        if (result == true) { // 신고성공
                            if (adapter != null) {
                                adapter.removeItem(questionPost);
                            }

                            notifyQnaChanged();

                            Intent intent = new Intent(MyQnaListActivity.this, AKDialogActivity.class);
                            intent.putExtra("txtTitle", getString(R.string.reportTxt));
                            intent.putExtra("txtContent", getString(R.string.reportCompleteContent));
                            intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onAKFailure(AKException exception) {
                        // A failure toast is shown only when the message is non-empty.
                        if (exception != null && StringUtil.notEmpty(exception.getMessage())) {
                            AKToast.show(exception.getMessage());
                        }
                    }
                });
            }
        }

        // 상대 프로필 화면 이동
        if (requestCode == REQ_MOVE_PROFILE) {
            // Code 11 keeps any sync model the profile returned and passes it on in the result.
            if (resultCode == 11) {
                if (data != null) {
                    model = (MainSyncModel) data.getSerializableExtra("sync");
                }

                notifyQnaChanged();
            }
        }

        // 질문글 상세화면
        if (requestCode == REQ_MOVE_QNA_DETAIL) {
            // The returned post replaces questionPost, so later popups act on the updated copy.
            if (resultCode == 10 && data != null) {
                questionPost = (QuestionPostDTO) data.getSerializableExtra("questionPost");
                if (adapter != null) {
                    // On the my-answers list, a returned post that is no longer marked as answered
                    // is removed. Otherwise it replaces the old entry.
                    if (listType == 200 && questionPost.isCheckAnswer() == false) {
                        adapter.removeItem(questionPost);
                    } else {
                        adapter.replaceItem(questionPost);
                    }
                }
                notifyQnaChanged();
            }

            // A post deleted on the detail screen is removed from this list too.
            if (resultCode == 5 && data != null) {
                // 질문글 삭제시 목록에서도 삭제 처리
                questionPost = (QuestionPostDTO) data.getSerializableExtra("questionPost");
                if (adapter != null) {
                    adapter.removeItem(questionPost);
                }
                notifyQnaChanged();
            }
        }
    }

    /**
     * setResult replaces any earlier result, so the opener sees code 10 from the last call, with
     * the "sync" extra only once model is set.
     */
    private void notifyQnaChanged() {
        if (model != null) {
            Intent intent = new Intent();
            intent.putExtra("sync", model);
            setResult(10, intent);
        } else {
            setResult(10);
        }
    }
}
