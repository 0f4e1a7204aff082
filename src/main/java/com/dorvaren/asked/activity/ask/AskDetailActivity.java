/*
 * Shows one question-and-answer post: the question text, who asked it, attached images, the
 * answerer's profile and answer, and like, scrap, share and report actions. The post comes from
 * the launching intent and is drawn at once, then fetched again from the server and redrawn. Each
 * button calls a network manager and updates the local post and its views from the reply. Every
 * change is passed back to the caller as an activity result that carries the current post. Popups
 * chain through onActivityResult by request code, ending in an edit screen, a delete, or a report
 * followed by finish().
 */
package com.dorvaren.asked.activity.ask;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKDate;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.post.ReportPostDTO;
import com.dorvaren.asked.dto.post.ScrapPostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.view.custom.AKNavigationView;
import com.dorvaren.asked.view.custom.MultiImageView;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives image taps from both MultiImageViews through ItemClickListener.
 */
public class AskDetailActivity extends AKBaseActivity implements ItemClickListener{

    /**
     * Public result code telling the caller that the answer is gone or this post should be
     * dropped. It is set on delete, report, a status other than 200, and removal from the answer
     * editor.
     */
    public static final int RESULT_REMOVE_ANSWER = 13127;
    /**
     * The four private request codes are distinct, so each popup's reply lands in exactly one
     * branch of onActivityResult.
     */
    private static final int REQ_ANSWER_MODIFY_POPUP = 25938;
    private static final int REQ_MOVE_WRITE_ANSWER = 12882;
    private static final int REQ_REPORT_SELECT_POPUP = 6464;
    private static final int REQ_REPORT_COMPLETE_POPUP = 21831;
    /**
     * Picks the colour used for the navigation bar, icon tint, links and the macaron text; it is
     * 100 when the intent lacks the extra.
     */
    private int feedType;
    /**
     * Replaced wholesale by readPost, by the answer editor's reply, and on removal; the click
     * listeners read this field when clicked, not when they were set, so they always see the
     * latest copy.
     */
    private PostDTO post;
    /**
     * The signed-in member, whose id is sent as the viewer on every request here.
     */
    private MemberDTO owner;
    //UI
    private AKNavigationView navigation; //navigation
    private View privateArea;
    private ImageView questionImg;
    private TextView privateTxt; //ask member name
    private TextView askContent; //ask content txt
    private TextView macaronTxt;
    private MultiImageView multiAskImg; //ask attach Img

    private View profileArea;
    private ImageView profileImg; //answer member profile Img
    private TextView answerName; //answer name txt
    private TextView registrationDate; //answer registration Date
    private MaterialRippleLayout reportBtn; //answer report Btn
    private TextView answerContent; //answer Content Txt
    private MultiImageView multiAnswerImg; //answer attach Img

    private MaterialRippleLayout likeBtn; //answer like Btn
    private TextView likeState;
    private MaterialRippleLayout scrapBtn;
    private MaterialRippleLayout shareBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a screen view once per creation; the event categories below reuse the same
        // screen name.
        tracker.setScreenName("피드상세");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent intent) {
        // With no intent, post stays null and feedType stays 0, so initUI skips everything past
        // the colours.
        if (intent != null) {
            post = (PostDTO) intent.getSerializableExtra("post");
            feedType = intent.getIntExtra("feedType", 100);
        }
    }


    @Override
    protected void setWidget() {
        // The layout must be inflated before the setView lookups below, and every view must be
        // bound before initUI touches them.
        setContentView(R.layout.ask_detail_activity);
        owner = AKApplication.getCurrentMember();
        navigation = setView(navigation, R.id.navigation);
        privateArea = setView(privateArea, R.id.privateArea);
        questionImg = setView(questionImg, R.id.questionImg);
        privateTxt = setView(privateTxt, R.id.privateTxt);
        askContent = setView(askContent, R.id.askContent);
        macaronTxt = setView(macaronTxt, R.id.macaronTxt);
        multiAskImg = setView(multiAskImg, R.id.multiAskImg);
        // Both image grids report taps to onClick, which only handles action 61.
        multiAskImg.setItemClickListener(this);

        profileArea = setView(profileArea, R.id.profileArea);
        profileImg = setView(profileImg, R.id.profileImg);
        answerName = setView(answerName, R.id.answerName);
        registrationDate = setView(registrationDate, R.id.registrationDate);
        reportBtn = setView(reportBtn, R.id.reportBtn);
        answerContent = setView(answerContent, R.id.answerContent);
        multiAnswerImg = setView(multiAnswerImg, R.id.multiAnswerImg);
        multiAnswerImg.setItemClickListener(this);
        likeBtn = setView(likeBtn, R.id.likeBtn);
        likeState = setView(likeState, R.id.likeState);
        scrapBtn = setView(scrapBtn, R.id.scrapBtn);
        shareBtn = setView(shareBtn, R.id.shareBtn);

        // Draws from the intent's post right away, so the screen is filled before readPost
        // returns; readPost then calls initUI a second time with the server copy.
        initUI();
        setEvent();

        readPost();
    }

    /**
     * Empty; every listener is attached inside initUI, so a redraw also re-attaches them.
     */
    private void setEvent() {

    }

    /**
     * Safe to run more than once: each pass overwrites text, visibility and listeners rather than
     * adding to them. It is run on create, after readPost succeeds, and after the answer is
     * edited.
     */
    private void initUI() {
        navigation.setBackGroundColor(Color.parseColor(Util.findFeedColor(feedType, this)));
        ViewCompat.setBackgroundTintMode(questionImg, PorterDuff.Mode.MULTIPLY);
        // The tint uses MULTIPLY mode, so the feed colour darkens the icon background instead of
        // replacing it.
        ViewCompat.setBackgroundTintList(questionImg, ColorStateList.valueOf(Color.parseColor(Util.findFeedColor(feedType, this))));
        privateTxt.setTextColor(Color.parseColor(Util.findFeedColor(feedType, this)));

        if (post != null) {
            // Only status 200 is drawn. Any other status shows a toast, sends RESULT_REMOVE_ANSWER
            // back, and closes the screen, so the caller can drop the post.
            if (post.getStatusType() != 200) {
                AKToast.show(getString(R.string.emptyAnswerToastMsg));
                notifyPostChanged(RESULT_REMOVE_ANSWER);
                finish();
            } else {
                //질문 정보
                askContent.setText(post.getAsk());
                askContent.setLinkTextColor(Color.parseColor(Util.findFeedColor(feedType, this)));
                //작성자 확인
                final MemberDTO askOwner = post.getRegistrant();
                // The asker's name and a profile link appear only for types 300 and 400; every
                // other type shows a fixed closed label instead. The macaron line further down
                // reads privateTxt, so it depends on this branch having run first.
                if (post.getType() == 300 || post.getType() == 400) {
                    if (askOwner != null) {
                        // With an empty name the label keeps whatever it showed before, the layout
                        // text on the first pass or the old name on a redraw.
                        if (StringUtil.notEmpty(askOwner.getName())) {
                            privateTxt.setText(askOwner.getName());
                        }
                        privateArea.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onClicked(View v) {
                                // Tapping your own name does nothing; for anyone else the member
                                // is fetched and then the profile screen opens.
                                if (!AKApplication.isCurrentUser(askOwner.getId())) {
                                    tracker.send(new HitBuilders.EventBuilder().setCategory("피드상세").setAction("상대방프로필 이동").build());
                                    Call<RetroResponse<MemberDTO>> request = MemberManager.api(AskDetailActivity.this).getMember(askOwner.getId(), owner.getId());
                                    // The extra true flag is passed only on the two profile
                                    // fetches; what it changes lives in RetryableCallback.
                                    request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, AskDetailActivity.this, true) {
                                        @Override
                                        public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                            // The fetched member, not askOwner, goes to the
                                            // profile screen, since the fetch includes the viewer
                                            // id.
                                            MemberDTO result = response.body().getResult();
                                            Intent intent = new Intent(AskDetailActivity.this, UserProfileActivity.class);
                                            intent.putExtra("member", result);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onAKFailure(AKException exception) {
                                            // The toast shows only when an exception object is
                                            // given; a null failure stays silent.
                                            if(exception != null) AKToast.show(exception.getMessage());
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    privateTxt.setText(getString(R.string.qnaAskCloseTxt));
                }
                //질문 첨부 이미지
                if (CollectionUtil.notEmpty(post.getAskImageDTOList())) {
                    multiAskImg.setVisibility(View.VISIBLE);
                    multiAskImg.setImageSetting(post.getAskImageDTOList());
                } else {
                    multiAskImg.setVisibility(View.GONE);
                }
                //답변 정보
                final MemberDTO answerOwner = post.getAnswerRegistrant();
                //작성자 정보
                if (answerOwner != null) {
                    //프로필 이미지
                    if (StringUtil.notEmpty(answerOwner.getProfileImagePath())) {
                        // Remote avatars are loaded with a placeholder and a circle crop. The
                        // fallback branch loads the default drawable without circleCrop, so the
                        // two cases may look different.
                        Glide.with(this).load(AKApplication.getImageUrl(answerOwner.getProfileImagePath())).apply(new RequestOptions().placeholder(R.drawable.default_profile_img).circleCrop()).into(profileImg);
                    } else {
                        Glide.with(this).load(R.drawable.default_profile_img).into(profileImg);
                    }
                    //이름
                    if (StringUtil.notEmpty(answerOwner.getName())) {
                        answerName.setText(answerOwner.getName());
                    }
                }
                //마카롱 사용 여부
                if (post.getPoint() != null && post.getPoint() > 0) {
                    macaronTxt.setVisibility(View.VISIBLE);
                    macaronTxt.setText(Html.fromHtml(getString(R.string.feedMacaronCountTxt,  Util.findFeedColor(feedType, this), privateTxt.getText().toString(), Util.findFeedColor(feedType, this), answerOwner != null ? answerOwner.getName() : "", Util.findFeedColor(feedType, this), getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                } else {
                    macaronTxt.setVisibility(View.GONE);
                }
                //답변 날짜
                if (post.getAnswerDate() != null) {
                    // The answer date is taken as milliseconds since the epoch and shown as a
                    // relative interval.
                    registrationDate.setText(AKDate.getIntervalDateFormat(this, new Date(post.getAnswerDate())));
                }
                // One button serves two roles, chosen at click time from the current answer
                // author. The author gets a warning dialog if points were used, otherwise the
                // modify popup. Anyone else gets the report list.
                reportBtn.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onClicked(View v) {
                        MemberDTO member = post.getAnswerRegistrant();
                        if (AKApplication.isCurrentUser(member.getId())) {
                            if (post.getPoint() != null && post.getPoint() > 0) {
                                // Started without a request code, so closing this warning returns
                                // nothing to onActivityResult and nothing changes.
                                Intent intent = new Intent(AskDetailActivity.this, AKDialogActivity.class);
                                intent.putExtra("txtContent", getString(R.string.macaronAskDeleteWarningTxt));
                                intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(AskDetailActivity.this, ModifyPopupActivity.class);
                                startActivityForResult(intent, REQ_ANSWER_MODIFY_POPUP);
                            }
                        } else {
                            Intent intent = new Intent(AskDetailActivity.this, ReportSelectPopupActivity.class);
                            startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
                        }
                    }
                });

                //답변 정보
                answerContent.setText(post.getAnswer());
                answerContent.setLinkTextColor(Color.parseColor(Util.findFeedColor(feedType, this)));
                //답변 첨부 이미지
                if (CollectionUtil.notEmpty(post.getAnswerImageDTOList())) {
                    multiAnswerImg.setVisibility(View.VISIBLE);
                    multiAnswerImg.setImageSetting(post.getAnswerImageDTOList());
                } else {
                    multiAnswerImg.setVisibility(View.GONE);
                }

                //좋아요
                if (post.getRatingCount() <= 0) {
                    // A count of zero or less shows the plain like label instead of a number; the
                    // same rule is used again after a toggle.
                    likeState.setText(getString(R.string.likeTxt));
                } else {
                    likeState.setText(String.valueOf(post.getRatingCount()));
                }
                likeBtn.setSelected(post.isCheckRating());
                likeBtn.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // The same endpoint both adds and removes a like. The reply only confirms
                        // success, and the direction is taken from the local isCheckRating.
                        Call<RetroResponse<Boolean>> request = PostManager.api(AskDetailActivity.this).registerRating(post.getId(), owner.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, AskDetailActivity.this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                Boolean result = response.body().getResult();
                                // A false or null result leaves the local state untouched, so the
                                // view does not flip when the server refuses.
                                if (result != null && result) {
                                    if (post.isCheckRating()) {
                                        tracker.send(new HitBuilders.EventBuilder().setCategory("피드상세").setAction("좋아요 취소").build());
                                        post.setCheckRating(false);
                                        // Example: checked with count 3 turns unchecked with 2;
                                        // unchecked with count 0 turns checked with 1, and the
                                        // label goes from the like text to "1".
                                        post.setRatingCount(post.getRatingCount() - 1);
                                    } else {
                                        tracker.send(new HitBuilders.EventBuilder().setCategory("피드상세").setAction("좋아요").build());
                                        post.setCheckRating(true);
                                        post.setRatingCount(post.getRatingCount() + 1);
                                    }
                                    if (post.getRatingCount() <= 0) {
                                        likeState.setText(getString(R.string.likeTxt));
                                    } else {
                                        likeState.setText(String.valueOf(post.getRatingCount()));
                                    }
                                    likeBtn.setSelected(post.isCheckRating());
                                    // Result code 10 sends the updated post back without asking
                                    // the caller to remove it.
                                    notifyPostChanged(10);
                                }
                            }
                        });
                    }
                });
                // Same flow as the asker's name link, but it reads the answerer from the post at
                // click time.
                profileArea.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onClicked(View v) {
                        MemberDTO member = post.getAnswerRegistrant();
                        if (!AKApplication.isCurrentUser(member.getId())) {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("피드상세").setAction("상대방프로필 이동").build());
                            Call<RetroResponse<MemberDTO>> request = MemberManager.api(AskDetailActivity.this).getMember(member.getId(), owner.getId());
                            request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, AskDetailActivity.this, true) {
                                @Override
                                public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                    MemberDTO result = response.body().getResult();
                                    Intent intent = new Intent(AskDetailActivity.this, UserProfileActivity.class);
                                    intent.putExtra("member", result);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAKFailure(AKException exception) {
                                    if(exception != null) AKToast.show(exception.getMessage());
                                }
                            });
                        }
                    }
                });

                //스크랩
                scrapBtn.setSelected(post.isCheckScrap());
                scrapBtn.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // One endpoint toggles the scrap. A reply holding a post means it is now
                        // scrapped, and a reply with a null post means it was removed.
                        Call<RetroResponse<ScrapPostDTO>> request = PostManager.api(AskDetailActivity.this).registerScrapPost(post.getId(), owner.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<ScrapPostDTO>>(request, AskDetailActivity.this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<ScrapPostDTO>> call, Response<RetroResponse<ScrapPostDTO>> response) {
                                ScrapPostDTO scrapPost = response.body().getResult();
                                // A null reply body result changes nothing, neither the flag nor
                                // the button.
                                if (scrapPost != null) {
                                    if (scrapPost.getPost() != null) {
                                        tracker.send(new HitBuilders.EventBuilder().setCategory("피드상세").setAction("스크랩").build());
                                        post.setCheckScrap(true);
                                    } else {
                                        tracker.send(new HitBuilders.EventBuilder().setCategory("피드상세").setAction("스크랩 취소").build());
                                        post.setCheckScrap(false);
                                    }
                                    scrapBtn.setSelected(post.isCheckScrap());
                                    notifyPostChanged(10);
                                }
                            }
                        });
                    }
                });

                //공유하기
                shareBtn.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // Shares plain text built from a string resource with the post id filled
                        // in, shown through the system chooser.
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.deepLinkUrlTxt, String.valueOf(post.getId())));
                        Intent chooser = Intent.createChooser(intent, getString(R.string.sharedPopupTitle));
                        startActivity(chooser);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The modify popup answers with 29558 to edit or 29814 to delete; other codes, such as a
        // cancel, do nothing.
        if (requestCode == REQ_ANSWER_MODIFY_POPUP) {
            if (resultCode == 29558) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("피드상세").setAction("답변수정").build());
                Intent intent = new Intent(AskDetailActivity.this, AnswerWriteActivity.class);
                intent.putExtra("post", post);
                // The editor gets the current post and replies to REQ_MOVE_WRITE_ANSWER, which is
                // handled below.
                startActivityForResult(intent, REQ_MOVE_WRITE_ANSWER);
            }
            //삭제
            if (resultCode == 29814) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("피드상세").setAction("답변삭제").build());
                Call<RetroResponse<Boolean>> request = PostManager.api(AskDetailActivity.this).deleteAnswerPost(post.getId(), owner.getId());
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, AskDetailActivity.this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                        Boolean result = response.body().getResult();
                        // Only a true result closes the screen; it first marks the post for
                        // removal in the caller.
                        if (result != null && result) {
                            notifyPostChanged(RESULT_REMOVE_ANSWER);
                            finish();
                        }
                    }
                });
            }
        }
        //답변 작성했을 경우
        if (requestCode == REQ_MOVE_WRITE_ANSWER) {
            // A saved edit replaces post with the editor's copy and redraws. It does not call
            // readPost again, so the screen shows exactly what the editor returned.
            if (resultCode == AnswerWriteActivity.RESULT_ANSWER_POST_WRITE_OK) {
                post = (PostDTO) data.getSerializableExtra("data");
                notifyPostChanged(10);
                initUI();
            } else if (resultCode == AnswerWriteActivity.RESULT_REMOVE_ANSWER) {
                // The editor's copy is stored first so that notifyPostChanged sends it back with
                // the removal code.
                post = (PostDTO) data.getSerializableExtra("data");
                notifyPostChanged(RESULT_REMOVE_ANSWER);
                finish();
            }
        }
        //신고목록 선택 후
        if (requestCode == REQ_REPORT_SELECT_POPUP && resultCode == 29814) {
            int reportType = data.getIntExtra("reportType", -1);
            if (reportType > -1) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("피드상세").setAction("신고하기 > 게시물 신고").build());
                Call<RetroResponse<ReportPostDTO>> request = PostManager.api(AskDetailActivity.this).reportPostRegister(post.getId(), owner.getId(), reportType);
                request.enqueue(new RetryableCallback<RetroResponse<ReportPostDTO>>(request, AskDetailActivity.this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<ReportPostDTO>> call, Response<RetroResponse<ReportPostDTO>> response) {
                        ReportPostDTO result = response.body().getResult();
                        // Only a non-null report opens the completion dialog, and that dialog is
                        // started for a result so its closing can be caught.
                        if (result != null) {
                            Intent intent = new Intent(AskDetailActivity.this, AKDialogActivity.class);
                            intent.putExtra("txtTitle", getString(R.string.reportTxt));
                            intent.putExtra("txtContent", getString(R.string.reportCompleteContent));
                            intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                            startActivityForResult(intent, REQ_REPORT_COMPLETE_POPUP);
                        }
                    }
                });
            }
        }
        // Any result from the completion dialog, even a cancel, marks the post removed and closes
        // the screen, so the reported post drops from the caller's list.
        if (requestCode == REQ_REPORT_COMPLETE_POPUP) {
            notifyPostChanged(RESULT_REMOVE_ANSWER);
            finish();
        }
    }

    /**
     * Fetches the latest copy using the intent post's id and the viewer's id. A null result keeps
     * the intent copy on screen; a real one replaces it and triggers a full redraw, which can
     * itself finish the screen if the status is no longer 200.
     */
    private void readPost() {
        Call<RetroResponse<PostDTO>> request = PostManager.api(this).readPost(post.getId(), owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<PostDTO>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<PostDTO>> call, Response<RetroResponse<PostDTO>> response) {
                PostDTO result = response.body().getResult();
                if (result != null) {
                    post = result;
                    initUI();
                }
            }
        });
    }

    /**
     * Only sets the result and does not finish, so when it is called several times the last call
     * decides what the caller receives. For example, a like gives 10 and a later delete gives
     * RESULT_REMOVE_ANSWER.
     */
    private void notifyPostChanged(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("post", post);
        setResult(resultCode, intent);
    }

    @Override
    public void onClick(CoreModel object, int action) {
        // Only action 61 is handled; other actions are ignored.
        switch (action) {
            case 61:
                ImageDetailVO detailVO = null;
                // An object that is not an ImageDetailVO still opens the viewer, with a null "vo"
                // extra.
                if (object != null && object instanceof ImageDetailVO) {
                    detailVO = (ImageDetailVO) object;
                }
                Intent intent = new Intent(this, ImageDetailActivity.class);
                intent.putExtra("vo", detailVO);
                startActivity(intent);
                break;
        }
    }

    /**
     * Required by ItemClickListener; popup clicks are not used here.
     */
    @Override
    public void onClickPopup(CoreModel object, int action, View view) {

    }
}
