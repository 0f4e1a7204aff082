/*
 * Shows one community question with its answers and comment previews in a pull-to-refresh list,
 * and lets the signed-in member answer, comment, rate, save, edit, delete and report. The adapter
 * draws the list and reports taps back through onClick and onClickPopup with numeric action codes.
 * Those handlers store the tapped question, answer or comment in fields and then open popups. The
 * popup results arrive in onActivityResult, which reads the same fields and reportMenuType to
 * choose the server call. Answer and comment sending share the isSend guard and the isModify and
 * isCommentModify flags, which the completion callbacks reset, and question changes go back to the
 * caller through notifyPostChanged.
 */
package com.dorvaren.asked.activity.qna;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.album.AlbumActivity;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ModifyPopupActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.qna.adapter.QnaDetailAdapter;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.AlbumDataManager;
import com.dorvaren.asked.common.util.CameraUtil;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.IOUtil;
import com.dorvaren.asked.common.util.ImageUtil;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.AnswerCommentDTO;
import com.dorvaren.asked.dto.qna.AnswerPostDTO;
import com.dorvaren.asked.dto.qna.AnswerRatingDTO;
import com.dorvaren.asked.dto.qna.CommentModel;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.QnaManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 커뮤니티 - 게시글 상세 화면
 *
 */
public class QnaDetailActivity extends AKBaseActivity implements ItemClickListener, OnDataLoadListener {

    /**
     * These request codes tell apart the popups and screens whose results come back through
     * onActivityResult. Every branch there compares requestCode alone, so each value must stay
     * distinct from the others or two branches would run for one result.
     */
    private static final int REQ_MODIFY_POPUP = 26244;			    // 수정하기 팝업 RequestCode
    private static final int REQ_PHOTO_DELETE = 26183;				// 포토 업로드 취소 RequestCode
    private static final int REQ_MOVE_ALBUM = 25926;				// 앨범 RequestCode
    private static final int REQ_QNA_POST_REPORT_COMPlETE = 25972;	// 게시글 신고 완료 RequestCode
    private static final int REQ_REPORT_SELECT_POPUP = 6465;		// 신고하기 팝업 RequestCode
    private static final int REQ_MOVE_COMMENT_DETAIL = 6496;		// 덧글디테일 이동 RequestCode
    private static final int REQ_MOVE_QNA_WRITE = 12818;			// 게시글 수정하기 RequestCode

    /**
     * Chooses which input bar the layout listener in setEvent reveals when the keyboard opens.
     * True shows commentArea and false shows writeArea. It is set to false wherever an answer is
     * started and to true for a new or edited comment.
     */
    private boolean isComment = false;                          // 덧글 입력 모드 여부
    /**
     * Read from the launching intent in setData. When it is true, setWidget opens the answer bar
     * and the keyboard straight away, as if the answer button had been tapped.
     */
    private boolean isStartAnswer = false;                      // 답변 시작으로
    /**
     * Toggled by commentSetBtn and answerSetBtn and sent as the open flag of the register and
     * modify calls. Both return to true after a successful send, and the modify branch of
     * onActivityResult loads them from the stored item.
     */
    private boolean isOpenComment = true;                       // 공개 여부 (커멘트)
    private boolean isOpenAnswer = true;                        // 공개 여부 (답변)

    /**
     * Makes the answer send handler call modifyAnswerPost on answerPost instead of registering a
     * new answer. It also lets the photo-delete confirmation remove an already uploaded answer
     * image. It is set by the modify popup and cleared when the send's callbacks run.
     */
    private boolean isModify = false;                           // 답글 수정 여부
    private boolean isCommentModify = false;                    // 덧글 수정 여부
    /**
     * Remembers which kind of item the last menu tap targeted: 100 from case 1 (question), 200
     * from case 29 (answer) and 300 from case 30 (comment). The modify, delete and report results
     * in onActivityResult act on the matching field. Any value other than 100 or 200 falls into
     * the comment branch.
     */
    private int reportMenuType = 100;                           // 신고 팝업 분기

    private AKNavigationView navigation;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;

    private View writeArea;
    private View addImgArea;
    private View imgArea;
    private ImageView photoImg;
    private ImageView addImg;
    private MaterialRippleLayout answerSetBtn;
    private TextView answerSetTxt;
    private MaterialRippleLayout answerSendBtn;
    private EditText inputAnswer;

    private View commentArea;
    private MaterialRippleLayout commentSetBtn;
    private TextView commentSetTxt;
    private MaterialRippleLayout commentSendBtn;
    private TextView targetUser;
    private EditText inputComment;

    /**
     * These hold the item currently acted on. Adapter callbacks overwrite them before a popup
     * opens or a request is sent, and onActivityResult and the send handlers read them afterwards.
     * They must therefore point at the right item before any request uses their ids.
     */
    private QuestionPostDTO questionPost;
    private AnswerPostDTO answerPost;
    private AnswerCommentDTO answerComment;
    /**
     * The signed-in member, read once in setWidget. Its id goes with the member-specific requests:
     * register, modify, delete, report, rate, save and the profile lookups.
     */
    private MemberDTO owner;

    private ProgressDialog progressDialog;
    private QnaDetailAdapter adapter;

    /**
     * Both are filled from the same album result string. cameraUri is read again for the upload
     * and for the file name. photoFile is deleted once the image is uploaded or discarded, or when
     * back is pressed.
     */
    private Uri cameraUri;
    private File photoFile;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Set when an answer or comment send starts and cleared only in that request's callbacks.
     * Until then, further taps on either send button do nothing, so one request is in flight at a
     * time.
     */
    private boolean isSend = false;

    /**
     * Running total of all emotion counts. setEmotionUI only adds to it, so showEmotionPopup and
     * setEmotionClick reset it to zero before each reload. Example: counts 3, 1, 0, 2 and 0 give
     * 6, which is written to answerPost with setRatingCount.
     */
    private Long ratingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After the base activity's setup, sends one Google Analytics screen view under the screen
        // name 커뮤니티 상세 each time this activity is created.
        super.onCreate(savedInstanceState);
        // GoogleAnalytic Log
        tracker.setScreenName("커뮤니티 상세");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent intent) {
        // With no intent, or no questionPost extra, questionPost stays null, yet most of this
        // screen dereferences it, so launchers are expected to pass it. isStartAnswer defaults to
        // false when the extra is absent.
        if (intent != null) {
            questionPost = (QuestionPostDTO) intent.getSerializableExtra("questionPost");
            isStartAnswer = intent.getBooleanExtra("isStartAnswer", false);
        }
    }

    @Override
    protected void setWidget() {

        // The layout must be in place before the setView lookups below, which bind each field to
        // its view id.
        setContentView(R.layout.qna_detail_activity);

        owner = AKApplication.getCurrentMember();

        navigation = setView(navigation, R.id.navigation);
        swipeRefresh = setView(swipeRefresh, R.id.swipeRefresh);
        recycler = setView(recycler, R.id.recycler);

        writeArea = setView(writeArea, R.id.writeArea);
        addImgArea = setView(addImgArea, R.id.addImgArea);
        imgArea = setView(imgArea, R.id.imgArea);
        photoImg = setView(photoImg, R.id.photoImg);
        addImg = setView(addImg, R.id.addImg);
        answerSetBtn = setView(answerSetBtn, R.id.answerSetBtn);
        answerSetTxt = setView(answerSetTxt, R.id.answerSetTxt);
        answerSendBtn = setView(answerSendBtn, R.id.answerSendBtn);
        inputAnswer = setView(inputAnswer, R.id.inputAnswer);

        commentArea = setView(commentArea, R.id.commentArea);
        commentSetBtn = setView(commentSetBtn, R.id.commentSetBtn);
        commentSetTxt = setView(commentSetTxt, R.id.commentSetTxt);
        commentSendBtn = setView(commentSendBtn, R.id.commentSendBtn);
        targetUser = setView(targetUser, R.id.targetUser);
        inputComment = setView(inputComment, R.id.inputComment);

        // Both send buttons start disabled. The TextWatchers in setEvent enable them only once
        // their input holds non-blank text.
        answerSendBtn.setEnabled(false);
        commentSendBtn.setEnabled(false);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);
        // setThemeUI also puts the alpha 80 in front of this same value to build an eight-digit
        // color. The feed color must therefore be exactly six hex digits without the sign, or
        // Color.parseColor throws.
        navigation.setBackGroundColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));
        swipeRefresh.setColorSchemeColors(Color.parseColor("#" + AKApplication.getFeedColor(this)));

        // 테마 색상 적용
        setThemeUI();

        // On first creation there is no adapter yet. The activity is passed in as listener for
        // item taps and data loading. If setWidget runs again, the existing adapter is reused.
        // Either way refresh is requested before the adapter is attached.
        if (adapter == null) {
            adapter = new QnaDetailAdapter(this, owner, true, tracker, questionPost, this, this);
            adapter.refresh();
            recycler.setAdapter(adapter);
        } else {
            adapter.refresh();
            recycler.setAdapter(adapter);
        }

        // When the keyboard is already up, no layout change will follow, so the answer bar is
        // shown and focused here. Otherwise raising the keyboard makes the layout listener reveal
        // writeArea, because isComment was just set to false.
        if (isStartAnswer) {
            isComment = false;
            isOpenAnswer = true;
            settingAnswerAnonymous();
            if (SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView(), this)) {
                if (commentArea.isShown()) {
                    commentArea.setVisibility(View.GONE);
                }
                writeArea.setVisibility(View.VISIBLE);
                inputAnswer.requestFocus();
            } else {
                SoftKeyManager.showSoftKey(inputAnswer);
            }
        }

        // Sets the first labels for both toggles, and the comment target line, from the current
        // flags. On first entry answerPost is still null, so no target line is written.
        settingAnswerAnonymous();
        settingCommentAnonymous();

        // Listeners are attached last, after every view is bound and themed, because they
        // reference those fields directly.
        setEvent();
    }

    // 공통개체 컬러 적용
    private void setThemeUI() {

        // MULTIPLY blends the feed-color tint with the existing background of each view. The
        // SRC_IN filter on the compound drawables keeps their shapes but paints every visible
        // pixel in the feed color, so the icons match the label text.
        ViewCompat.setBackgroundTintMode(photoImg, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(photoImg, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

        for (Drawable d : answerSetTxt.getCompoundDrawables()) {
            if (d != null) {
                d.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#" + AKApplication.getFeedColor(this)), PorterDuff.Mode.SRC_IN));
            }
        }
        answerSetTxt.setTextColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));
        ViewCompat.setBackgroundTintMode(answerSetTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(answerSetTxt, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

        for (Drawable d : commentSetTxt.getCompoundDrawables()) {
            if (d != null) {
                d.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#" + AKApplication.getFeedColor(this)), PorterDuff.Mode.SRC_IN));
            }
        }
        commentSetTxt.setTextColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));
        ViewCompat.setBackgroundTintMode(commentSetTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(commentSetTxt, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

        // The send buttons start at alpha 0x80, which is 128 of 255 or about 50 percent, so they
        // look disabled. The TextWatchers switch them to the opaque color once text is entered,
        // and back again when the text is cleared.
        ViewCompat.setBackgroundTintMode(answerSendBtn, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(answerSendBtn, ColorStateList.valueOf(Color.parseColor("#80" + AKApplication.getFeedColor(this))));

        ViewCompat.setBackgroundTintMode(commentSendBtn, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(commentSendBtn, ColorStateList.valueOf(Color.parseColor("#80" + AKApplication.getFeedColor(this))));
    }

    // 이벤트 설정
    private void setEvent() {

        // decorView 에 GlobalLayoutListener 등록
        final View view = getWindow().getDecorView();
        // 하단 버튼 상태 체크 용도
        boolean hasPermanentMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();

        // Detects the soft keyboard by comparing the root height with the visible window frame.
        // Example: root height 1920 and a visible frame from 72 to 1100 give 1920 − 1028 = 892,
        // which is above either threshold, so 100 ms later the bar chosen by isComment is shown. A
        // smaller gap hides both bars, so the input bars exist only while the keyboard is open.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);
                // Without a permanent menu key the gap must exceed 300 pixels before a bar is
                // shown. With one, 100 pixels is enough.
                if (!hasPermanentMenuKey) {
                    if (heightDiff > 300) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isComment) {
                                    commentArea.setVisibility(View.VISIBLE);
                                } else {
                                    writeArea.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 100);

                    } else {
                        // Both bars are hidden only if currently shown. This avoids calling
                        // setVisibility on every layout pass, since each change would itself start
                        // another layout.
                        if (commentArea.isShown()) {
                            commentArea.setVisibility(View.GONE);
                        }

                        if (writeArea.isShown()) {
                            writeArea.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (heightDiff > 100) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isComment) {
                                    commentArea.setVisibility(View.VISIBLE);
                                } else {
                                    writeArea.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 100);

                    } else {
                        if (commentArea.isShown()) {
                            commentArea.setVisibility(View.GONE);
                        }

                        if (writeArea.isShown()) {
                            writeArea.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });


        // 포토 추가 이벤트
        addImgArea.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                // One button both adds and removes the photo. While a preview is visible it asks
                // for confirmation under REQ_PHOTO_DELETE. Otherwise it opens the album when
                // CameraUtil reports the permissions; when it does not, onRequestPermissionsResult
                // can open the album later.
                if (imgArea.isShown()) {
                    Intent intent = new Intent(QnaDetailActivity.this, AKDialogActivity.class);
                    intent.putExtra("txtContent", getString(R.string.photoDeleteTxt));
                    intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                    intent.putExtra("btnNegative", getString(R.string.btnCancel));
                    startActivityForResult(intent, REQ_PHOTO_DELETE);
                } else {
                    if (CameraUtil.checkPermissions(QnaDetailActivity.this)) {
                        Intent intent = new Intent(QnaDetailActivity.this, AlbumActivity.class);
                        startActivityForResult(intent, REQ_MOVE_ALBUM);
                    }
                }
            }
        });

        // 답변 익명 처리
        answerSetBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                // Flips between open and anonymous and updates the label. The value is only read
                // when the next answer is sent.
                if (isOpenAnswer) {
                    isOpenAnswer = false;
                } else {
                    isOpenAnswer = true;
                }
                settingAnswerAnonymous();
            }
        });

        // 덧글 익명 처리
        commentSetBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                // settingCommentAnonymous also rebuilds the target line, which embeds this label's
                // text, so both change together.
                if (isOpenComment) {
                    isOpenComment = false;
                } else {
                    isOpenComment = true;
                }
                settingCommentAnonymous();
            }
        });

        //새로고침 이벤트
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // setFirst(true) is passed to the adapter before it reloads. The spinner is
                // stopped in onDataLoadComplete, or right here when there is no adapter to report
                // completion.
                if (adapter != null) {
                    adapter.setFirst(true);
                    adapter.refresh();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // 답변 입력 변경 이벤트
        inputAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only input counts as empty, so a blank answer cannot be sent. The
                // tint switches between full and half alpha in step with the enabled state.
                if (charSequence.toString().trim().length() > 0) {
                    answerSendBtn.setEnabled(true);
                    ViewCompat.setBackgroundTintList(answerSendBtn, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(QnaDetailActivity.this))));
                } else {
                    answerSendBtn.setEnabled(false);
                    ViewCompat.setBackgroundTintList(answerSendBtn, ColorStateList.valueOf(Color.parseColor("#80" + AKApplication.getFeedColor(QnaDetailActivity.this))));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // 답변 보내기 이벤트
        answerSendBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                // isSend drops repeated taps until a completion callback clears it. The text is
                // read before the keyboard is hidden, and it is sent untrimmed.
                if (!isSend) {
                    isSend = true;
                    // 답변 전송
                    final String contents = inputAnswer.getText().toString();
                    if (SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView(), QnaDetailActivity.this)) {
                        SoftKeyManager.hideSoftKey(QnaDetailActivity.this);
                    }

                    // Creates the progress dialog through runOnUiThread. The dialog is kept in
                    // progressDialog so that whichever callback finishes last can dismiss it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog = ProgressDialog.show(QnaDetailActivity.this, "", getString(R.string.please_wait), true);
                        }
                    });
                    Call<RetroResponse<AnswerPostDTO>> request;
                    // isModify, set by the modify popup, decides between editing answerPost and
                    // adding a new answer to questionPost. Both calls send the current open flag.
                    if (isModify) {
                        request = QnaManager.api(QnaDetailActivity.this).modifyAnswerPost(answerPost.getId(), owner.getId(), contents, isOpenAnswer);
                    } else {
                        request = QnaManager.api(QnaDetailActivity.this).registerAnswerPost(questionPost.getId(), owner.getId(), contents, isOpenAnswer);
                    }
                    request.enqueue(new RetryableCallback<RetroResponse<AnswerPostDTO>>(request, QnaDetailActivity.this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<AnswerPostDTO>> call, Response<RetroResponse<AnswerPostDTO>> response) {
                            // 등록 성공
                            answerPost = response.body().getResult();
                            // The server's copy of the answer has just replaced answerPost, so an
                            // image upload that follows targets the new answer's id. The input,
                            // the open flag and the photo preview are reset at once, before any
                            // upload finishes.
                            inputAnswer.setText("");
                            isOpenAnswer = true;
                            isComment = false;
                            settingAnswerAnonymous();
                            imgArea.setVisibility(View.GONE);
                            // With a picked photo, the answer is saved first and the image is
                            // uploaded as a second request tied to answerPost's id. The progress
                            // dialog stays up until that upload ends.
                            if (cameraUri != null) {
                                try {
                                    InputStream inputStream = ImageUtil.getRotatedBitmapInputStreamFromUri(cameraUri.toString(), QnaDetailActivity.this);
                                    RequestBody listFile = RequestBody.create(MediaType.parse("image/*"), IOUtils.toByteArray(inputStream));
                                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", getUploadImgName(), listFile);
                                    Call<RetroResponse<List<ImageDTO>>> request = QnaManager.api(QnaDetailActivity.this).uploadAnswerImage(filePart, answerPost.getId());
                                    request.enqueue(new RetryableCallback<RetroResponse<List<ImageDTO>>>(request, QnaDetailActivity.this) {
                                        @Override
                                        public void onFinalResponse(Call<RetroResponse<List<ImageDTO>>> call, Response<RetroResponse<List<ImageDTO>>> response) {

                                            // When the upload answers, the local photo state is
                                            // cleared and the picked file deleted. The first
                                            // returned image, if any, is attached to answerPost
                                            // before the card is shown.
                                            cameraUri = null;
                                            AlbumDataManager.removeAlbumList();
                                            if (photoFile != null && photoFile.isFile()) {
                                                photoFile.delete();
                                            }

                                            List<ImageDTO> images = response.body().getResult();
                                            if (CollectionUtil.notEmpty(images)) {
                                                answerPost.setAnswerImageDTO(images.get(0));
                                            }

                                            showRegisteredAnswer();
                                        }

                                        @Override
                                        public void onAKFailure(AKException exception) {
                                            // A failed upload still shows the saved answer, only
                                            // without its image.
                                            if (exception != null) {
                                                AKToast.show(exception.getMessage());
                                            }
                                            showRegisteredAnswer();
                                        }

                                        @Override
                                        public void onLoadComplete() {
                                            // This completion step runs the shared cleanup for the
                                            // upload path: it dismisses the dialog, closes the
                                            // stream and clears both flags.
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                            try {
                                                inputStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            isModify = false;
                                            isSend = false;
                                        }
                                    });

                                } catch (Exception e) {
                                    // Any error while reading the image or building the request
                                    // falls back to showing the answer without an image. It also
                                    // does the cleanup that the upload's onLoadComplete would
                                    // otherwise have done.
                                    e.printStackTrace();
                                    if (e.getMessage() != null) {
                                        AKToast.show(e.getMessage());
                                    }
                                    showRegisteredAnswer();
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    isModify = false;
                                    isSend = false;
                                }
                            } else {
                                // 해당 게시글 답변 갱신
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                // Without a photo the answer is applied at once. A new answer
                                // marks the question answered, raises answerCount by one and hands
                                // the question back with result 10. An edited answer only replaces
                                // its own card.
                                if (adapter != null) {
                                    if (!isModify) {
                                        questionPost.setCheckAnswer(true);
                                        questionPost.setAnswerCount(questionPost.getAnswerCount() + 1);
                                        adapter.replaceTopItem(questionPost);
                                        notifyPostChanged(10);
                                    }
                                    adapter.replaceItem(answerPost);
                                    isModify = false;
                                    isSend = false;
                                }
                            }
                        }

                        @Override
                        public void onAKFailure(AKException exception) {
                            // On failure the typed text and any picked photo stay in place. The
                            // flags are cleared so the send button responds again.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            if (exception != null) {
                                AKToast.show(exception.getMessage());
                            }
                            isModify = false;
                            isSend = false;
                        }
                    });
                }
            }
        });

        // 덧글 입력 변경 이벤트 (최대 200자)
        inputComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same enabling rule as the answer input: trimmed text must be non-empty.
                if (charSequence.toString().trim().length() > 0) {
                    commentSendBtn.setEnabled(true);
                    ViewCompat.setBackgroundTintList(commentSendBtn, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(QnaDetailActivity.this))));
                } else {
                    commentSendBtn.setEnabled(false);
                    ViewCompat.setBackgroundTintList(commentSendBtn, ColorStateList.valueOf(Color.parseColor("#80" + AKApplication.getFeedColor(QnaDetailActivity.this))));
                }
                // Input over 200 characters is cut back to the first 200, with the cursor at the
                // end. Example: pasting 250 characters leaves 200 and shows a toast. The setText
                // call re-enters this method with exactly 200 characters, which passes the check,
                // so it does not loop.
                if (charSequence.length() > 200) {
                    inputComment.setText(charSequence.toString().substring(0, 200));
                    inputComment.setSelection(200);
                    AKToast.show(getString(R.string.qnaAnswerCommentMaxStringMsg));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 덧글 보내기 이벤트
        commentSendBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                // Unlike answers, comments show no progress dialog. isCommentModify picks between
                // editing answerComment and adding a comment under answerPost.
                if (!isSend) {
                    isSend = true;
                    final String contents = inputComment.getText().toString();
                    SoftKeyManager.hideSoftKey(QnaDetailActivity.this);

                    Call<RetroResponse<AnswerCommentDTO>> request;
                    if (isCommentModify) {
                        request = QnaManager.api(QnaDetailActivity.this).modifyAnswerComment(answerComment.getId(), owner.getId(), contents, isOpenComment);
                    } else {
                        request = QnaManager.api(QnaDetailActivity.this).registerAnswerComment(answerPost.getId(), owner.getId(), contents, isOpenComment);
                    }
                    request.enqueue(new RetryableCallback<RetroResponse<AnswerCommentDTO>>(request, QnaDetailActivity.this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<AnswerCommentDTO>> call, Response<RetroResponse<AnswerCommentDTO>> response) {
                            answerComment = response.body().getResult();
                            // The result has just replaced answerComment. The local preview list
                            // of answerPost is then patched instead of reloaded from the server.
                            inputComment.setText("");
                            isOpenComment = true;

                            if (answerComment != null) {
                                if (isCommentModify) {
                                    if (CollectionUtil.notEmpty(answerPost.getAnswerCommentDTOList())) {
                                        List<AnswerCommentDTO> answerComments = answerPost.getAnswerCommentDTOList();
                                        // indexOf relies on AnswerCommentDTO.equals to match the
                                        // returned comment to the one already in the list, if
                                        // it is among the previewed ones.
                                        int index = answerComments.indexOf(answerComment);
                                        // If the edited comment is not among the previewed ones,
                                        // index is −1 and the list is left unchanged.
                                        if (index > -1) answerComments.set(index, answerComment);
                                        answerPost.setAnswerCommentDTOList(answerComments);
                                    }
                                } else {
                                    // A new comment is put at position 0 of the preview list, or
                                    // becomes a one-item list when there is none, and commentCount
                                    // rises by one. An edit leaves the count alone.
                                    if (CollectionUtil.notEmpty(answerPost.getAnswerCommentDTOList())) {
                                        List<AnswerCommentDTO> answerComments = answerPost.getAnswerCommentDTOList();
                                        answerComments.add(0, answerComment);
                                        answerPost.setAnswerCommentDTOList(answerComments);
                                    } else {
                                        List<AnswerCommentDTO> answerComments = new ArrayList<>();
                                        answerComments.add(answerComment);
                                        answerPost.setAnswerCommentDTOList(answerComments);
                                    }
                                    answerPost.setCommentCount(answerPost.getCommentCount() + 1);
                                }

                                // Redraws the answer card, so the new preview and count appear
                                // without a reload.
                                if (adapter != null) {
                                    adapter.replaceItem(answerPost);
                                }
                            }
                        }

                        @Override
                        public void onLoadComplete() {
                            // The flags are reset in onLoadComplete rather than in
                            // onFinalResponse, so the base class's completion path clears them as
                            // well.
                            super.onLoadComplete();
                            isCommentModify = false;
                            isSend = false;
                        }
                    });
                }
            }
        });
    }

    // RecyclerView 데이터 로딩 시작
    @Override
    public void onDataLoadStart() {

    }

    // RecyclerView 데이터 로딩 완료
    @Override
    public void onDataLoadComplete() {
        // Stops the pull-to-refresh spinner when the adapter reports a finished load. The null and
        // isRefreshing checks make this a no-op for loads that no swipe started.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onClick(CoreModel object, int action) {
        // In each case, the object from the adapter is first stored in the matching field when its
        // type fits; otherwise the previous field value is used. The case then acts on that field.
        switch (action) {
            // 게시글 답변하기 버튼 터치 액션
            case 4:
                if (object != null && object instanceof QuestionPostDTO) {
                    questionPost = (QuestionPostDTO) object;
                }
                questionPost.getRegistrant();
                // Starting an answer drops any edit in progress and any picked photo, so the bar
                // opens empty, in register mode, with the open flag on.
                isComment = false;
                isOpenAnswer = true;
                imgArea.setVisibility(View.GONE);
                inputAnswer.setText("");
                isModify = false;

                cameraUri = null;
                AlbumDataManager.removeAlbumList();
                if (photoFile != null && photoFile.isFile()) {
                    photoFile.delete();
                }
                settingAnswerAnonymous();
                // As in setWidget, the bar is shown directly when the keyboard is already up,
                // because no layout change would reveal it.
                if (SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView(), this)) {
                    if (commentArea.isShown()) {
                        commentArea.setVisibility(View.GONE);
                    }
                    writeArea.setVisibility(View.VISIBLE);
                    inputAnswer.requestFocus();
                } else {
                    SoftKeyManager.showSoftKey(inputAnswer);
                }
                break;

            // 게시글 다시 읽기 결과 (어댑터의 refresh)
            case 22:
                if (object != null && object instanceof QuestionPostDTO) {
                    questionPost = (QuestionPostDTO) object;
                }
                // Replaces the header item with the post delivered by the adapter's reload,
                // keeping questionPost and the list in step.
                adapter.replaceTopItem(questionPost);
                break;

            // 게시글 프로필 터치 액션
            case 12:
                if (object != null && object instanceof QuestionPostDTO) {
                    questionPost = (QuestionPostDTO) object;
                }
                // Tapping one's own profile does nothing. For another member, the profile is
                // loaded with the viewer's id and the result is opened in UserProfileActivity.
                if (questionPost != null) {
                    MemberDTO questionPostOwner = questionPost.getRegistrant();
                    if (questionPostOwner != null && !AKApplication.isCurrentUser(questionPostOwner.getId())) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세 > 질문").setAction("상대방프로필 이동").build());
                        Call<RetroResponse<MemberDTO>> request = MemberManager.api(this).getMember(questionPostOwner.getId(), owner.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, this, true) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                MemberDTO resultMember = response.body().getResult();
                                Intent intent = new Intent(QnaDetailActivity.this, UserProfileActivity.class);
                                intent.putExtra("member", resultMember);
                                startActivity(intent);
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

            // 게시글 하단 저장 버튼 터치 액션
            case 21:
                if (object != null && object instanceof QuestionPostDTO) {
                    questionPost = (QuestionPostDTO) object;
                }
                if (questionPost != null) {
                    // The same call is used for both saving and unsaving. On a response, the local
                    // checkStorage flag is flipped rather than read from the result, and the
                    // change is handed back with result 10.
                    Call<RetroResponse<Boolean>> request = QnaManager.api(this).registQuestionPostStorage(questionPost.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {

                            if (questionPost.isCheckStorage()) {
                                questionPost.setCheckStorage(false);
                            } else {
                                questionPost.setCheckStorage(true);
                            }
                            if (adapter != null) {
                                adapter.replaceTopItem(questionPost);
                            }
                            notifyPostChanged(10);
                        }
                    });
                }
                break;
            // 답변 사진 터치 액션
            case 23:
                if (object != null && object instanceof AnswerPostDTO) {
                    answerPost = (AnswerPostDTO) object;
                }
                // Expects the answer to carry an image, since its photo was tapped. The stored URL
                // is turned into a detail URL for the full-screen viewer.
                if (answerPost != null) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세 > 답변").setAction("이미지 확대보기").build());
                    String url = AKApplication.getDetailImageUrl(answerPost.getAnswerImageDTO().getImageURL());
                    Intent intent = new Intent(this, ImageDetailActivity.class);
                    intent.putExtra("photoUrl", url);
                    startActivity(intent);
                }
                break;
            // 답글 카드 답글달기 터치 액션
            case 24:
                if (object != null && object instanceof AnswerPostDTO) {
                    answerPost = (AnswerPostDTO) object;
                }
                // Opens the comment bar for a new comment on the tapped answer. isComment set to
                // true makes the layout listener show commentArea instead of writeArea.
                isOpenComment = true;
                isComment = true;
                isCommentModify = false;
                inputComment.setText("");
                settingCommentAnonymous();
                if (SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView(), this)) {
                    if (writeArea.isShown()) {
                        writeArea.setVisibility(View.GONE);
                    }
                    commentArea.setVisibility(View.VISIBLE);
                    inputComment.requestFocus();
                } else {
                    SoftKeyManager.showSoftKey(inputComment);
                }

                break;

            // 답글 프로필 터치 액션
            case 26:
                if (object != null && object instanceof AnswerPostDTO) {
                    answerPost = (AnswerPostDTO) object;
                }
                if (answerPost != null) {
                    // Same rule as the question profile: only another member's profile is fetched
                    // and opened.
                    MemberDTO answerPostOwner = answerPost.getRegistrant();
                    if (answerPostOwner != null && !AKApplication.isCurrentUser(answerPostOwner.getId())) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세 > 답변").setAction("상대방프로필 이동").build());
                        Call<RetroResponse<MemberDTO>> request = MemberManager.api(this).getMember(answerPostOwner.getId(), owner.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, this, true) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                MemberDTO resultMember = response.body().getResult();
                                Intent intent = new Intent(QnaDetailActivity.this, UserProfileActivity.class);
                                intent.putExtra("member", resultMember);
                                startActivity(intent);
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

            // 댓글 프로필 터치 액션
            case 27:
                if (object != null && object instanceof AnswerCommentDTO) {
                    answerComment = (AnswerCommentDTO) object;
                }
                if (answerComment != null) {
                    // Same profile rule, applied to the comment's author.
                    MemberDTO answerCommentOwner = answerComment.getRegistrant();
                    if (answerCommentOwner != null && !AKApplication.isCurrentUser(answerCommentOwner.getId())) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세 > 댓글").setAction("상대방프로필 이동").build());
                        Call<RetroResponse<MemberDTO>> request = MemberManager.api(this).getMember(answerCommentOwner.getId(), owner.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, this, true) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                MemberDTO resultMember = response.body().getResult();
                                Intent intent = new Intent(QnaDetailActivity.this, UserProfileActivity.class);
                                intent.putExtra("member", resultMember);
                                startActivity(intent);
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

            // 답글 카드 덧글 목록 터치 액션
            case 28:
                if (object != null && object instanceof AnswerPostDTO) {
                    answerPost = (AnswerPostDTO) object;
                }
                // Both posts are passed so CommentDetailActivity can return changed copies. They
                // are read back in onActivityResult under REQ_MOVE_COMMENT_DETAIL.
                if (answerPost != null) {
                    Intent intent = new Intent(this, CommentDetailActivity.class);
                    intent.putExtra("answerPost", answerPost);
                    intent.putExtra("questionPost", questionPost);
                    startActivityForResult(intent, REQ_MOVE_COMMENT_DETAIL);
                }
                break;

            // 게시글 메뉴 터치 액션(수정, 신고)
            case 1:
                // The owner of a question that has at least one answer only sees an informational
                // dialog, so it cannot be changed or deleted here. The owner of an unanswered
                // question gets the modify popup, and any other member gets the report popup.
                reportMenuType = 100;
                if (object != null && object instanceof QuestionPostDTO) {
                    questionPost = (QuestionPostDTO) object;
                }
                MemberDTO member = questionPost.getRegistrant();
                if (member != null) {
                    if (AKApplication.isCurrentUser(member.getId())) {
                        if (questionPost.getAnswerCount() > 0) {
                            Intent intent = new Intent(this, AKDialogActivity.class);
                            intent.putExtra("txtContent", getString(R.string.qnaDeleteWarningTxt));
                            intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, ModifyPopupActivity.class);
                            intent.putExtra("reportMenuType", reportMenuType);
                            startActivityForResult(intent, REQ_MODIFY_POPUP);
                        }
                    } else {
                        Intent intent = new Intent(this, ReportSelectPopupActivity.class);
                        startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
                    }
                }
                break;
            // 답글 메뉴 터치 액션 (수정, 신고)
            case 29:
                // Answers carry no answer-count restriction: their owner always gets the modify
                // popup.
                reportMenuType = 200;
                if (object != null && object instanceof AnswerPostDTO) {
                    answerPost = (AnswerPostDTO) object;
                }
                MemberDTO memberByAnswerPost = answerPost.getRegistrant();
                if (memberByAnswerPost != null) {
                    if (AKApplication.isCurrentUser(memberByAnswerPost.getId())) {
                        Intent intent = new Intent(this, ModifyPopupActivity.class);
                        intent.putExtra("reportMenuType", reportMenuType);
                        startActivityForResult(intent, REQ_MODIFY_POPUP);
                    } else {
                        Intent intent = new Intent(this, ReportSelectPopupActivity.class);
                        startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
                    }
                }
                break;
            // 댓글 메뉴 터치 액션 (수정, 신고)
            case 30:
                reportMenuType = 300;

                // Comments arrive wrapped in a CommentModel that carries both the comment and its
                // answer. Both fields are set, so later list updates patch the right answer.
                CommentModel commentModel = null;
                if (object != null && object instanceof CommentModel) {
                    commentModel = (CommentModel) object;
                }
                if (commentModel != null) {
                    answerPost = commentModel.getAnswerPost();
                    answerComment = commentModel.getAnswerComment();
                    MemberDTO memberByAnswerComment = answerComment.getRegistrant();

                    if (memberByAnswerComment != null) {
                        if (AKApplication.isCurrentUser(memberByAnswerComment.getId())) {
                            Intent intent = new Intent(this, ModifyPopupActivity.class);
                            intent.putExtra("reportMenuType", reportMenuType);
                            startActivityForResult(intent, REQ_MODIFY_POPUP);
                        } else {
                            Intent intent = new Intent(this, ReportSelectPopupActivity.class);
                            startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
                        }
                    }
                }

                break;
            // 게시글 이미지 터치 액션
            case 61:
                // vo stays null for any other object type and is passed to the viewer as is.
                ImageDetailVO vo = null;
                if (object != null && object instanceof ImageDetailVO) {
                    vo = (ImageDetailVO) object;
                }
                tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세 > 질문").setAction("이미지 확대보기").build());
                Intent intent = new Intent(this, ImageDetailActivity.class);
                intent.putExtra("vo", vo);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View anchor) {
        // The answer is stored before the switch, so the emotion popup and its rating requests act
        // on this answer.
        if (object != null && object instanceof AnswerPostDTO) {
            answerPost = (AnswerPostDTO) object;
        }

        switch (action) {
            // 답변 평가 터치 액션
            case 25:
                showEmotionPopup(anchor);
                break;
        }

    }

    // 답변 공개/익명 표시 설정
    private void settingAnswerAnonymous() {
        // Only the label changes here. The send request reads the flag itself.
        if (isOpenAnswer) {
            answerSetTxt.setText(getString(R.string.qnaAnswerOpenTxt));
        } else {
            answerSetTxt.setText(getString(R.string.qnaAskCloseTxt));
        }
    }

    // 덧글 공개/익명 표시 및 대상 안내 설정
    private void settingCommentAnonymous() {
        if (isOpenComment) {
            commentSetTxt.setText(getString(R.string.qnaAnswerOpenTxt));
        } else {
            commentSetTxt.setText(getString(R.string.qnaAskCloseTxt));
        }

        // The target line is written only when a selected answer has a registrant. Its string gets
        // the color from Util.findFeedColor(100, this) twice, a name and the current comment
        // label. When getAnonymous is false, the closed label takes the place of the registrant's
        // name. isCommentModify picks the edit wording.
        if (answerPost != null) {
            MemberDTO answerPostRegistrant = answerPost.getRegistrant();
            if (answerPostRegistrant != null) {
                if (isCommentModify) {
                    if (answerPost.getAnonymous()) {
                        targetUser.setText(Html.fromHtml(getString(R.string.qnaCommentModifyInfoTxt, Util.findFeedColor(100, this), answerPostRegistrant.getName(), Util.findFeedColor(100, this), commentSetTxt.getText().toString())));
                    } else {
                        targetUser.setText(Html.fromHtml(getString(R.string.qnaCommentModifyInfoTxt, Util.findFeedColor(100, this),
                                getString(R.string.qnaAskCloseTxt), Util.findFeedColor(100, this), commentSetTxt.getText().toString())));
                    }
                } else {
                    if (answerPost.getAnonymous()) {
                        targetUser.setText(Html.fromHtml(getString(R.string.qnaCommentInfoTxt, Util.findFeedColor(100, this), answerPostRegistrant.getName(), Util.findFeedColor(100, this), commentSetTxt.getText().toString())));
                    } else {
                        targetUser.setText(Html.fromHtml(getString(R.string.qnaCommentInfoTxt, Util.findFeedColor(100, this),
                                getString(R.string.qnaAskCloseTxt), Util.findFeedColor(100, this), commentSetTxt.getText().toString())));
                    }
                }
            }
        }
    }

    // 평가 팝업
    private void showEmotionPopup(View anchor) {

        // Zeroing ratingCount first keeps the total from an earlier popup out of this one.
        ratingCount = 0L;
        // 팝업 레이아웃 설정
        View popupView = getLayoutInflater().inflate(R.layout.emotion_popup, null);

        // 팝업 기본 개체(닫기, 감정표현, 카운트)
        View popupClose = popupView.findViewById(R.id.popupClose);
        View emotionLike = popupView.findViewById(R.id.emotionLike);
        View likeSelect = popupView.findViewById(R.id.likeSelect);
        TextView emotionLikeCount = (TextView) popupView.findViewById(R.id.emotionLikeCount);

        View emotionHelp = popupView.findViewById(R.id.emotionHelp);
        View helpSelect = popupView.findViewById(R.id.helpSelect);
        TextView emotionHelpCount = (TextView) popupView.findViewById(R.id.emotionHelpCount);

        View emotionFun = popupView.findViewById(R.id.emotionFun);
        View funSelect = popupView.findViewById(R.id.funSelect);
        TextView emotionFunCount = (TextView) popupView.findViewById(R.id.emotionFunCount);

        View emotionBad = popupView.findViewById(R.id.emotionBad);
        View badSelect = popupView.findViewById(R.id.badSelect);
        TextView emotionBadCount = (TextView) popupView.findViewById(R.id.emotionBadCount);

        View emotionAd = popupView.findViewById(R.id.emotionAd);
        View adSelect = popupView.findViewById(R.id.adSelect);
        TextView emotionAdCount = (TextView) popupView.findViewById(R.id.emotionAdCount);

        // 팝업 생성
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 팝업 배경, 터치 가능 설정
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);

        // 팝업 보여질 위치 설정
        popup.showAsDropDown(anchor, Util.dpToPx(this, -10.0f), Util.dpToPx(this, -122.5f));

        // Both lists follow one fixed order: like, help, fun, bad, ad. setEmotionUI matches them
        // by index against the server's rating list.
        final ArrayList<View> selectViews = new ArrayList<>();
        final ArrayList<TextView> counts = new ArrayList<>();

        selectViews.add(likeSelect);
        selectViews.add(helpSelect);
        selectViews.add(funSelect);
        selectViews.add(badSelect);
        selectViews.add(adSelect);

        counts.add(emotionLikeCount);
        counts.add(emotionHelpCount);
        counts.add(emotionFunCount);
        counts.add(emotionBadCount);
        counts.add(emotionAdCount);

        // 좋아요 터치 이벤트
        emotionLike.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                // Each emotion sends its own type code to setEmotionClick: 100 like, 200 help, 300
                // fun, 400 bad and 500 ad.
                setEmotionClick(100, selectViews, counts);
            }
        });

        // 도움 터치 이벤트
        emotionHelp.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                setEmotionClick(200, selectViews, counts);
            }
        });

        // 재미 터치 이벤트
        emotionFun.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                setEmotionClick(300, selectViews, counts);
            }
        });

        // 나쁨 터치 이벤트
        emotionBad.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                setEmotionClick(400, selectViews, counts);
            }
        });

        // 광고 터치 이벤트
        emotionAd.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                setEmotionClick(500, selectViews, counts);
            }
        });

        // The counts are loaded as soon as the popup opens, before any choice is made.
        setEmotionUI(selectViews, counts);

        popupClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                popup.dismiss();
            }
        });
    }

    // 평가 등록
    private void setEmotionClick(int emotionType, ArrayList<View> selectViews, ArrayList<TextView> counts) {
        // 토탈 카운트 초기화
        ratingCount = 0L;
        // Only a true result triggers a reload. The server's list, not a local change, then
        // decides which emotion shows as selected and what the counts are.
        Call<RetroResponse<Boolean>> request = QnaManager.api(this).registerAnswerRating(answerPost.getId(), owner.getId(), emotionType);
        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                Boolean result = response.body().getResult();
                if (result != null && result) {
                    setEmotionUI(selectViews, counts);
                }
            }
        });
    }

    /**
     * Reads the member's view of the ratings and paints each entry on the views at the same index.
     * A selected emotion shows its marker and a blue count. An unselected one hides the marker and
     * uses dark text for counts above zero, faded text for zero. Entries map by position, so the
     * list must hold at most five, in the popup's order.
     */
    private void setEmotionUI(final ArrayList<View> selectViews, final ArrayList<TextView> counts) {
        // 평가 목록 조회
        Call<RetroResponse<List<AnswerRatingDTO>>> request = QnaManager.api(this).readAnswerPostRatingList(answerPost.getId(), owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<List<AnswerRatingDTO>>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<List<AnswerRatingDTO>>> call, Response<RetroResponse<List<AnswerRatingDTO>>> response) {
                List<AnswerRatingDTO> result = response.body().getResult();
                if (CollectionUtil.notEmpty(result)) {
                    for (int i = 0; i < result.size(); i++) {
                        AnswerRatingDTO answerRating = result.get(i);
                        View selectView = selectViews.get(i); // 선택 View
                        TextView count = counts.get(i); // 감정별 카운트

                        // Adds to the running total while painting. It is correct only because
                        // both callers zero ratingCount before calling setEmotionUI.
                        ratingCount = ratingCount + answerRating.getCount();

                        // 해당 감정표현 카운트
                        count.setText(String.valueOf(answerRating.getCount()));
                        if (answerRating.isCheckRating()) {
                            selectView.setVisibility(View.VISIBLE);
                            count.setTextColor(Color.parseColor("#08a8f4"));
                        } else {
                            selectView.setVisibility(View.INVISIBLE);
                            if (answerRating.getCount() > 0) {
                                count.setTextColor(Color.parseColor("#de000000"));
                            } else {
                                count.setTextColor(Color.parseColor("#61000000"));
                            }
                        }
                    }
                    // The summed total is written to the answer and its card redrawn. An empty
                    // list leaves both untouched.
                    answerPost.setRatingCount(ratingCount);
                    if (adapter != null) {
                        adapter.replaceItem(answerPost);
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each block below checks one request code with its own if. The fields set before the
        // popup opened decide which item the block acts on.
        super.onActivityResult(requestCode, resultCode, data);

        // 앨범 선택 팝업
        if (requestCode == REQ_MOVE_ALBUM) {
            // The keyboard is raised again on any album result, since the photo belongs to the
            // answer bar.
            SoftKeyManager.showSoftKey(inputAnswer);
            if (resultCode == AlbumActivity.ALBUM_SELECT_OK) {
                if (data != null) {
                    // The returned string is used at once as the Glide source, the upload Uri and
                    // the local file path.
                    imgArea.setVisibility(View.VISIBLE);
                    String uri = data.getStringExtra("data");
                    Glide.with(this).load(uri).apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .centerCrop()
                            .dontAnimate()).into(addImg);
                    cameraUri = Uri.parse(uri);
                    photoFile = new File(uri);
                }

            } else {
                // Cancelling the album also drops any photo picked earlier and deletes its file.
                imgArea.setVisibility(View.GONE);
                cameraUri = null;
                AlbumDataManager.removeAlbumList();
                if (photoFile != null && photoFile.isFile()) {
                    photoFile.delete();
                }
            }
        }

        // 수정하기 팝업 결과
        if (requestCode == REQ_MODIFY_POPUP) {
            // 수정
            if (resultCode == 29558) {
                // A question is edited in QnaWriteActivity. Answers and comments are edited
                // inline: the matching bar is filled and isModify or isCommentModify is set, so
                // the next send modifies instead of registering.
                if (reportMenuType == 100) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세").setAction("질문수정").build());
                    // 게시글 수정 화면으로 이동
                    Intent intent = new Intent(this, QnaWriteActivity.class);
                    intent.putExtra("questionPost", questionPost);
                    intent.putExtra("isModify", true);
                    startActivityForResult(intent, REQ_MOVE_QNA_WRITE);
                } else if (reportMenuType == 200) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세").setAction("답변수정").build());
                    if (answerPost != null) {
                        isModify = true;
                        isComment = false;
                        // An existing answer image is shown from its server URL, but cameraUri
                        // stays null, so sending keeps it without uploading it again. Tapping the
                        // photo then offers deletion through REQ_PHOTO_DELETE.
                        if (answerPost.getAnswerImageDTO() != null) {
                            imgArea.setVisibility(View.VISIBLE);
                            Glide.with(this).load(AKApplication.getImageUrl(answerPost.getAnswerImageDTO().getImageURL())).apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .centerCrop()
                                    .dontAnimate()).into(addImg);
                        }

                        if (StringUtil.notEmpty(answerPost.getContents())) {
                            inputAnswer.setText(answerPost.getContents());
                            inputAnswer.setSelection(inputAnswer.length());
                        }
                        // The toggle starts from the answer's stored getAnonymous value rather
                        // than the default true.
                        isOpenAnswer = answerPost.getAnonymous();
                        settingAnswerAnonymous();
                        SoftKeyManager.showSoftKey(inputAnswer);
                    }
                } else {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세").setAction("댓글수정").build());
                    if (answerComment != null) {
                        isCommentModify = true;
                        isComment = true;
                        // The comment toggle likewise starts from the stored value.
                        // settingCommentAnonymous below then writes the edit wording, since
                        // isCommentModify is already true.
                        isOpenComment = answerComment.getAnonymous();
                        if (StringUtil.notEmpty(answerComment.getContents())) {
                            inputComment.setText(answerComment.getContents());
                            inputComment.setSelection(inputComment.length());
                        }
                        settingCommentAnonymous();
                        SoftKeyManager.showSoftKey(inputComment);
                    }
                }
            }
            // 삭제
            if (resultCode == 29814) {
                // On a true result, the caller receives result 5 with the post and the screen
                // closes. On false, nothing changes.
                if (reportMenuType == 100) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세").setAction("질문삭제").build());
                    // 해당 게시글 삭제
                    Call<RetroResponse<Boolean>> request = QnaManager.api(this).deleteQuestionPost(questionPost.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            if (result) {
                                notifyPostChanged(5);
                                finish();
                            }
                        }
                    });
                } else if (reportMenuType == 200) {
                    // Any non-null result is taken as done: answerCount drops by one, checkAnswer
                    // takes the returned value, and the card is removed before the header is
                    // redrawn.
                    tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세").setAction("답변삭제").build());
                    Call<RetroResponse<Boolean>> request = QnaManager.api(this).deleteAnswerPost(answerPost.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            if (result != null) {
                                questionPost.setAnswerCount(questionPost.getAnswerCount() - 1);
                                questionPost.setCheckAnswer(result);
                                if (adapter != null) {
                                    adapter.removeItem(answerPost);
                                    adapter.replaceTopItem(questionPost);
                                }
                                notifyPostChanged(10);
                            }
                        }
                    });
                } else {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세").setAction("댓글삭제").build());
                    Call<RetroResponse<Boolean>> request = QnaManager.api(this).deleteAnswerComment(answerComment.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            if (result != null && result) {
                                List<AnswerCommentDTO> answerComments = answerPost.getAnswerCommentDTOList();
                                answerComments.remove(answerComment);
                                answerPost.setAnswerCommentDTOList(answerComments);
                                answerPost.setCommentCount(answerPost.getCommentCount() - 1);

                                // Refills the three-item preview when more comments exist than the
                                // list now shows. Example: count 5 with 3 previewed becomes count
                                // 4 with 2 previewed; 4 ≥ 3 and 2 ≤ 3, so the first three are
                                // fetched again. With count 2 afterwards, the card is just
                                // redrawn.
                                if (answerPost.getCommentCount() >= 3 && answerComments.size() <= 3) {
                                    Map<String, Object> requestMap = new HashMap<>();
                                    requestMap.put("answerComment.answerPost.id", answerPost.getId());
                                    requestMap.put("pageSize", 3);

                                    Call<RetroResponse<List<AnswerCommentDTO>>> request = QnaManager.api(QnaDetailActivity.this).searchAnswerCommentList(requestMap);
                                    request.enqueue(new RetryableCallback<RetroResponse<List<AnswerCommentDTO>>>(request, QnaDetailActivity.this) {
                                        @Override
                                        public void onFinalResponse(Call<RetroResponse<List<AnswerCommentDTO>>> call, Response<RetroResponse<List<AnswerCommentDTO>>> response) {
                                            List<AnswerCommentDTO> result = response.body().getResult();
                                            if (CollectionUtil.notEmpty(result)) {
                                                answerPost.setAnswerCommentDTOList(result);
                                                if (adapter != null) {
                                                    adapter.replaceItem(answerPost);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (adapter != null) {
                                        adapter.replaceItem(answerPost);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        // 게시글 수정하기 결과
        if (requestCode == REQ_MOVE_QNA_WRITE) {
            // The edited question replaces the header and is handed back with result 10. A cancel
            // or a missing data intent leaves everything as it was.
            if (resultCode == QnaWriteActivity.RESULT_WRITE_COMPLETE) {
                if (data != null) {
                    questionPost = (QuestionPostDTO) data.getSerializableExtra("data");
                    if (adapter != null) {
                        adapter.replaceTopItem(questionPost);
                    }
                    notifyPostChanged(10);
                }
            }
        }

        // 신고하기 결과
        if (requestCode == REQ_REPORT_SELECT_POPUP) {
            // A missing or negative reportType means no reason was chosen, and nothing is sent.
            // Only a question report opens its dialog for a result, which then closes this screen.
            // Answer and comment reports leave the screen open.
            if (data != null) {
                final int reportType = data.getIntExtra("reportType", -1);
                if (reportType > -1) {
                    if (reportMenuType == 100) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세").setAction("질문신고").build());
                        // 신고 관련 처리
                        Call<RetroResponse<Boolean>> request = QnaManager.api(this).reportQuestionPost(questionPost.getId(), owner.getId(), reportType);
                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                Boolean result = response.body().getResult();
                                if (result) {
                                    Intent intent = new Intent(QnaDetailActivity.this, AKDialogActivity.class);
                                    intent.putExtra("txtTitle", getString(R.string.reportTxt));
                                    intent.putExtra("txtContent", getString(R.string.reportCompleteContent));
                                    intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                                    startActivityForResult(intent, REQ_QNA_POST_REPORT_COMPlETE);
                                }
                            }
                        });
                    } else if (reportMenuType == 200) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세").setAction("답변신고").build());
                        Call<RetroResponse<Boolean>> request = QnaManager.api(this).reportAnswerPost(answerPost.getId(), owner.getId(), reportType);
                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                Boolean result = response.body().getResult();
                                if (result) {
                                    Intent intent = new Intent(QnaDetailActivity.this, AKDialogActivity.class);
                                    intent.putExtra("txtTitle", getString(R.string.reportTxt));
                                    intent.putExtra("txtContent", getString(R.string.reportCompleteContent));
                                    intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("커뮤니티 상세").setAction("댓글신고").build());
                        Call<RetroResponse<Boolean>> request = QnaManager.api(this).reportAnswerCommentPost(answerComment.getId(), owner.getId(), reportType);
                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                Boolean result = response.body().getResult();
                                if (result) {
                                    Intent intent = new Intent(QnaDetailActivity.this, AKDialogActivity.class);
                                    intent.putExtra("txtTitle", getString(R.string.reportTxt));
                                    intent.putExtra("txtContent", getString(R.string.reportCompleteContent));
                                    intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
        }

        // 게시글 신고하기 완료 결과
        if (requestCode == REQ_QNA_POST_REPORT_COMPlETE) {
            // Any result from the report-complete dialog, back included, returns result 5 and
            // closes the screen.
            notifyPostChanged(5);
            finish();
        }

        // 포토 업로드 취소 확인 결과
        if (requestCode == REQ_PHOTO_DELETE) {
            // 29814 is the same value the modify popup's delete branch checks. When editing an
            // answer that already has a server image, the image is deleted on the server and
            // cleared from answerPost. Otherwise only the locally picked photo is discarded.
            if (resultCode == 29814) {
                if (isModify && answerPost.getAnswerImageDTO() != null) {
                    Call<RetroResponse<Boolean>> request = QnaManager.api(this).deleteAnswerImage(answerPost.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            answerPost.setAnswerImageDTO(null);
                            imgArea.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.replaceItem(answerPost);
                            }
                            SoftKeyManager.showSoftKey(inputAnswer);
                        }
                    });
                } else {
                    cameraUri = null;
                    imgArea.setVisibility(View.GONE);
                    AlbumDataManager.removeAlbumList();
                    if (photoFile != null && photoFile.isFile()) {
                        photoFile.delete();
                    }
                    SoftKeyManager.showSoftKey(inputAnswer);
                }
            }
        }

        // The returned copies replace both fields, even when the result code matches neither
        // branch below.
        if (requestCode == REQ_MOVE_COMMENT_DETAIL) {
            if (data != null) {
                questionPost = (QuestionPostDTO) data.getSerializableExtra("questionPost");
                answerPost = (AnswerPostDTO) data.getSerializableExtra("answerPost");
            }

            // Result 10 redraws the answer card, using the same three-item refill rule as comment
            // deletion when the preview may have run short.
            if (resultCode == 10) {
                List<AnswerCommentDTO> answerComments = answerPost.getAnswerCommentDTOList();
                if (answerPost.getCommentCount() >= 3 && answerComments.size() <= 3) {
                    Map<String, Object> requestMap = new HashMap<>();
                    requestMap.put("answerComment.answerPost.id", answerPost.getId());
                    requestMap.put("pageSize", 3);

                    Call<RetroResponse<List<AnswerCommentDTO>>> request = QnaManager.api(this).searchAnswerCommentList(requestMap);
                    request.enqueue(new RetryableCallback<RetroResponse<List<AnswerCommentDTO>>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<List<AnswerCommentDTO>>> call, Response<RetroResponse<List<AnswerCommentDTO>>> response) {
                            List<AnswerCommentDTO> result = response.body().getResult();
                            if (CollectionUtil.notEmpty(result)) {
                                answerPost.setAnswerCommentDTOList(result);
                                if (adapter != null) {
                                    adapter.replaceItem(answerPost);
                                }
                            }
                        }
                    });
                } else {
                    if (adapter != null) {
                        adapter.replaceItem(answerPost);
                    }
                }
            }

            // 답변 삭제
            if (resultCode == 5) {
                // Result 5 means the answer is gone. The header takes the returned question, the
                // card is removed, and the change is handed back with result 10.
                if (adapter != null) {
                    adapter.replaceTopItem(questionPost);
                    adapter.removeItem(answerPost);
                }
                notifyPostChanged(10);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // When CameraUtil.isRequestPermission returns true, a warning toast is shown. Otherwise
        // the album opens under REQ_MOVE_ALBUM, so its result follows the normal album path.
        if (CameraUtil.isRequestPermission(requestCode, permissions, grantResults)) {
            AKToast.show(this, getString(R.string.permissionWarningTxt));
        } else {
            Intent intent = new Intent(this, AlbumActivity.class);
            startActivityForResult(intent, REQ_MOVE_ALBUM);
        }
    }

    // 등록/수정된 답변을 목록에 반영
    private void showRegisteredAnswer() {
        // Shared by the image-upload paths. A new answer marks the question answered, adds one to
        // answerCount and hands it back with result 10. An edited answer only has its card
        // replaced.
        if (adapter != null) {
            if (!isModify) {
                questionPost.setCheckAnswer(true);
                questionPost.setAnswerCount(questionPost.getAnswerCount() + 1);
                adapter.replaceTopItem(questionPost);
                notifyPostChanged(10);
            }
            adapter.replaceItem(answerPost);
        }
    }

    // 서버에 등록 할 photoName
    private String getUploadImgName() {
        // Builds the multipart file name from photoFile's name, a dot, and the extension ImageUtil
        // finds for the Uri's path. Both cameraUri and photoFile must be set, which is the case
        // only after an album pick.
        String path = IOUtil.getImagePathFromUri(cameraUri.toString());
        String extension = ImageUtil.getExtension(path);
        return photoFile.getName() + "." + extension;
    }


    private void notifyPostChanged(int resultCode) {
        // Each call replaces the previous result, so the caller sees the last code set and the
        // question as it stood at that call.
        Intent intent = new Intent();
        intent.putExtra("questionPost", questionPost);
        setResult(resultCode, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the adapter, which is null only if setWidget never ran.
        if (adapter != null) {
            adapter.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The adapter is paused before the activity's own pause.
        if (adapter != null) {
            adapter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The adapter is destroyed after the base teardown.
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back discards the picked photo's album data and deletes its file, so
        // nothing picked here outlives the screen.
        AlbumDataManager.removeAlbumList();
        if (photoFile != null && photoFile.isFile()) {
            photoFile.delete();
        }
    }
}
