/*
 * Shows one answer to a question post, with its comments, in a refreshable list, and lets the
 * current member edit that answer's text, open flag and image, write, edit, delete or report
 * comments, rate the answer with one of five emotions, and open other members' profiles. The
 * questionPost and answerPost extras seed the screen, and CommentDetailAdapter renders answerPost
 * and calls back into onClick and onClickPopup with numeric action codes. Click handlers first
 * store the target in answerPost, answerComment, reportMenuType and the isComment and
 * isCommentModify flags. The send buttons and onActivityResult then read that state. After each
 * server-confirmed change, the adapter rows are replaced and notifyPostChanged records the updated
 * objects as this activity's result.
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ModifyPopupActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.qna.adapter.CommentDetailAdapter;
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
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the adapter's item click listener (onClick, onClickPopup) and data-load listener
 * (onDataLoadStart, onDataLoadComplete), so list rows drive nearly all actions here.
 */
public class CommentDetailActivity extends AKBaseActivity implements ItemClickListener, OnDataLoadListener {

    /**
     * Request codes tell onActivityResult which launched screen is answering: the album picker,
     * the photo-delete confirmation, the modify/delete popup or the report popup. They must stay
     * distinct from one another.
     */
    private static final int REQ_MOVE_ALBUM = 25926;
    private static final int REQ_PHOTO_DELETE = 26183;
    private static final int REQ_MODIFY_POPUP = 26244;
    private static final int REQ_REPORT_SELECT_POPUP = 6465;

    /**
     * Question that owns the answer. It is changed only when the answer is deleted: the answer
     * count drops by one and the check flag is set. It is handed back to the caller through
     * notifyPostChanged.
     */
    private QuestionPostDTO questionPost;
    /**
     * Answer shown as the list's top row. It is replaced by the server's copy after an edit and by
     * any AnswerPostDTO the adapter passes into onClick or onClickPopup. Every server call about
     * the answer reads its id from here.
     */
    private AnswerPostDTO answerPost;

    private AKNavigationView navigation;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;

    /**
     * Input bar for editing the answer. The keyboard listener in setEvent shows it only while the
     * soft keyboard is up and isComment is false.
     */
    private View writeArea;
    private View addImgArea;
    private View imgArea;
    private ImageView photoImg;
    private ImageView addImg;
    private MaterialRippleLayout answerSetBtn;
    private TextView answerSetTxt;
    private MaterialRippleLayout answerSendBtn;

    /**
     * isComment decides which input bar the keyboard listener reveals: commentArea when true,
     * writeArea when false. onClick case 24 and the comment-edit branch set it to true; a finished
     * answer edit and the answer-edit branch reset it to false.
     */
    private EditText inputAnswer;
    private boolean isComment = false;

    /**
     * Input bar for writing or editing a comment. Like writeArea, it is hidden whenever the
     * keyboard goes down.
     */
    private View commentArea;
    private MaterialRippleLayout commentSetBtn;
    private TextView commentSetTxt;
    private MaterialRippleLayout commentSendBtn;
    private TextView targetUser;
    private EditText inputComment;
    /**
     * The open flags start true, are toggled by the set buttons and are sent as the open argument
     * of the modify and register calls. True shows qnaAnswerOpenTxt on the label and false shows
     * qnaAskCloseTxt. isCommentModify switches the comment send between modifyAnswerComment and
     * registerAnswerComment, and is cleared when that call completes.
     */
    private boolean isOpenComment = true;
    private boolean isOpenAnswer = true;
    private boolean isCommentModify = false;

    /**
     * cameraUri holds the picked image still waiting to be uploaded; when it is non-null, an
     * answer edit is followed by an image upload. ratingCount is the running total that
     * setEmotionUI adds each emotion's count into, so it must be reset to zero before each reload.
     */
    private Uri cameraUri;
    private Long ratingCount;

    // 200: 답변, 300: 댓글
    private int reportMenuType = 200;

    /**
     * photoFile is built from the same string as cameraUri, supplies the upload's file name, and
     * is deleted once the pick is uploaded, cancelled or the screen is left. answerComment is the
     * comment targeted by the last click, or the one the server returned, and the edit, delete and
     * report branches act on it.
     */
    private LinearLayoutManager linearLayoutManager;
    private CommentDetailAdapter adapter;
    private MemberDTO owner;
    private File photoFile;
    private AnswerCommentDTO answerComment;
    private ProgressDialog progressDialog;

    /**
     * Records the screen view with the analytics tracker once the base class has finished creating
     * the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("커뮤니티 댓글 상세");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Reads both posts from the launching intent. getSerializableExtra yields null for a missing
     * key, and a null intent leaves both fields untouched. setWidget builds the adapter from
     * answerPost, so these extras must be read before it runs.
     */
    @Override
    protected void setData(Intent intent) {
        if(intent !=null) {
            questionPost = (QuestionPostDTO) intent.getSerializableExtra("questionPost");
            answerPost = (AnswerPostDTO) intent.getSerializableExtra("answerPost");
        }
    }

    /**
     * Binds every view, themes the inputs, attaches a vertical list and then wires all listeners.
     * owner is read from the application here, and every request uses its id as the acting member.
     */
    @Override
    protected void setWidget() {
        setContentView(R.layout.comment_detail_activity);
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

        // Both send buttons start disabled; the text watchers in setEvent enable them once the
        // input holds non-blank text.
        answerSendBtn.setEnabled(false);
        commentSendBtn.setEnabled(false);

        setThemeUI();

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        // On the first run the adapter is created from owner and answerPost with this activity
        // passed for its listener roles. If setWidget runs again, the existing adapter is
        // refreshed and reattached rather than rebuilt, so its item state is kept.
        if(adapter == null) {
            adapter = new CommentDetailAdapter(this, owner, answerPost, this, this);
            adapter.refresh();
            recycler.setAdapter(adapter);
        }else{
            adapter.refresh();
            recycler.setAdapter(adapter);
        }
        setEvent();
    }

    /**
     * Tints the photo preview, the two open/closed labels (their text, compound icons and
     * background) and the send buttons with the member's feed color. Because both "#"+color and
     * "#80"+color are parsed, the feed color must be six hex digits. Color.parseColor reads "#80"
     * plus six digits as #AARRGGBB with alpha 0x80, so the send buttons start at about half
     * opacity. The text watchers raise them to full color when text is entered.
     */
    private void setThemeUI() {
        ViewCompat.setBackgroundTintMode(photoImg, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(photoImg, ColorStateList.valueOf(Color.parseColor("#"+AKApplication.getFeedColor(this))));

        // getCompoundDrawables returns four slots (left, top, right, bottom) that may be null,
        // hence the null check before recoloring each icon with SRC_IN.
        Drawable[] answerSetDrawables = answerSetTxt.getCompoundDrawables();
        for (Drawable drawable : answerSetDrawables) {
            if (drawable != null)
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#"+AKApplication.getFeedColor(this)), PorterDuff.Mode.SRC_IN));
        }
        answerSetTxt.setTextColor(Color.parseColor("#"+AKApplication.getFeedColor(this)));
        ViewCompat.setBackgroundTintMode(answerSetTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(answerSetTxt, ColorStateList.valueOf(Color.parseColor("#"+AKApplication.getFeedColor(this))));

        Drawable[] commentSetDrawables = commentSetTxt.getCompoundDrawables();
        for (Drawable drawable : commentSetDrawables) {
            if (drawable != null)
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#"+AKApplication.getFeedColor(this)), PorterDuff.Mode.SRC_IN));
        }
        commentSetTxt.setTextColor(Color.parseColor("#"+AKApplication.getFeedColor(this)));
        ViewCompat.setBackgroundTintMode(commentSetTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(commentSetTxt, ColorStateList.valueOf(Color.parseColor("#"+AKApplication.getFeedColor(this))));

        ViewCompat.setBackgroundTintMode(answerSendBtn, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(answerSendBtn, ColorStateList.valueOf(Color.parseColor("#80"+AKApplication.getFeedColor(this))));
        ViewCompat.setBackgroundTintMode(commentSendBtn, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(commentSendBtn, ColorStateList.valueOf(Color.parseColor("#80"+AKApplication.getFeedColor(this))));
    }

    /**
     * Wires the keyboard watcher, the image button, the open/closed toggles, pull-to-refresh, both
     * text watchers and both send buttons. Every handler reads the shared state fields at click
     * time rather than capturing values now.
     */
    private void setEvent() {
        //키보드 사라졌을때 감지
        final View myView = getWindow().getDecorView();

        // On devices with a permanent menu key, the visible-frame gap that counts as "keyboard
        // shown" is 100 px instead of 300 px. Both thresholds are raw pixels, not dp.
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        myView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                myView.getWindowVisibleDisplayFrame(r);
                // heightDiff is how much of the root view the visible frame does not cover.
                // Example with the 300 px threshold: root height 1920 and a visible frame of
                // 0..1100 give 820, so the keyboard counts as shown and the matching bar appears.
                // A frame of 0..1850 gives 70, so both bars are hidden.
                int screenHeight = myView.getRootView().getHeight();
                int heightDiff = screenHeight - (r.bottom - r.top);
                if(!hasMenuKey){
                    if (heightDiff > 300){
                        // The matching bar is revealed 100 ms later rather than immediately, so it
                        // appears after the keyboard has settled. isComment is read when the delay
                        // runs, not when it is posted.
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
                    }else{
                        // With the keyboard down both input bars are hidden; they exist only while
                        // the user is typing. isShown checks avoid setting visibility when a bar
                        // is already gone.
                        if(commentArea.isShown())
                            commentArea.setVisibility(View.GONE);
                        if(writeArea.isShown())
                            writeArea.setVisibility(View.GONE);
                    }
                }else {//메뉴 버튼이 있는 단말
                    if (heightDiff > 100){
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
                    }else{
                        if(commentArea.isShown())
                            commentArea.setVisibility(View.GONE);
                        if(writeArea.isShown())
                            writeArea.setVisibility(View.GONE);
                    }
                }
            }
        });

        addImgArea.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // One button serves as add and remove. With a preview visible, it asks for
                // confirmation and the answer arrives as REQ_PHOTO_DELETE. Otherwise it opens the
                // album, but only when CameraUtil.checkPermissions returns true.
                if (imgArea.isShown()) {
                    Intent intent = new Intent(CommentDetailActivity.this, AKDialogActivity.class);
                    intent.putExtra("txtContent", getString(R.string.photoDeleteTxt));
                    intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                    intent.putExtra("btnNegative", getString(R.string.btnCancel));
                    startActivityForResult(intent, REQ_PHOTO_DELETE);
                } else {
                    if (CameraUtil.checkPermissions(CommentDetailActivity.this)) {
                        Intent intent = new Intent(CommentDetailActivity.this, AlbumActivity.class);
                        startActivityForResult(intent, REQ_MOVE_ALBUM);
                    }
                }
            }
        });

        answerSetBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Flips the answer's open flag and redraws its label. The new value is sent only
                // when the answer is next saved.
                if(isOpenAnswer){
                    isOpenAnswer = false;
                }else{
                    isOpenAnswer = true;
                }
                settingAnswerAnonymous();
            }
        });

        commentSetBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Flips the comment's open flag. settingCommentAnonymous also rebuilds the target
                // line, because that line embeds the label text.
                if(isOpenComment){
                    isOpenComment = false;
                }else{
                    isOpenComment = true;
                }
                settingCommentAnonymous();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads through the adapter, and onDataLoadComplete stops the
                // spinner. Without an adapter nothing would load, so the spinner is stopped right
                // away.
                if(adapter != null){
                    adapter.refresh();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        inputAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means input of only spaces or newlines keeps the button disabled and
                // half-transparent. Any visible character enables it at full feed color.
                if (s.toString().trim().length() > 0) {
                    answerSendBtn.setEnabled(true);
                    ViewCompat.setBackgroundTintList(answerSendBtn, ColorStateList.valueOf(Color.parseColor("#"+AKApplication.getFeedColor(CommentDetailActivity.this))));
                } else {
                    answerSendBtn.setEnabled(false);
                    ViewCompat.setBackgroundTintList(answerSendBtn, ColorStateList.valueOf(Color.parseColor("#80"+AKApplication.getFeedColor(CommentDetailActivity.this))));
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }

        });

        // Saves the edited answer in up to two steps. First modifyAnswerPost sends the text and
        // open flag. If an image was picked, its bytes are then uploaded against the returned
        // answer's id. The progress dialog is dismissed on every ending: the no-image path, the
        // upload's onLoadComplete, the upload-preparation catch, and a failed modify.
        answerSendBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                final String contents = inputAnswer.getText().toString();

                // The keyboard is hidden before sending, which also makes the keyboard listener
                // hide writeArea.
                if (SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView(), CommentDetailActivity.this)) {
                    SoftKeyManager.hideSoftKey(CommentDetailActivity.this);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = ProgressDialog.show(CommentDetailActivity.this, "", getString(R.string.please_wait), true);
                    }
                });

                Call<RetroResponse<AnswerPostDTO>> request = QnaManager.api(CommentDetailActivity.this).modifyAnswerPost(answerPost.getId(), owner.getId(), contents, isOpenAnswer);
                request.enqueue(new RetryableCallback<RetroResponse<AnswerPostDTO>>(request, CommentDetailActivity.this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<AnswerPostDTO>> call, final Response<RetroResponse<AnswerPostDTO>> response) {
                        // The server's copy replaces answerPost. Inputs go back to their defaults:
                        // empty text, open flag true, answer mode, and no preview.
                        answerPost = response.body().getResult();
                        inputAnswer.setText("");
                        isOpenAnswer = true;
                        isComment = false;
                        settingAnswerAnonymous();
                        imgArea.setVisibility(View.GONE);
                        if(cameraUri !=null){
                            try {
                                // The picked image is read through a rotation-correcting helper
                                // and loaded fully into memory as the "image" multipart part. Its
                                // file name comes from getUploadImgName, which needs both
                                // cameraUri and photoFile.
                                InputStream inputStream = ImageUtil.getRotatedBitmapInputStreamFromUri(cameraUri.toString(), CommentDetailActivity.this);
                                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), IOUtils.toByteArray(inputStream));
                                MultipartBody.Part body = MultipartBody.Part.createFormData("image", getUploadImgName(), requestFile);

                                Call<RetroResponse<List<ImageDTO>>> request = QnaManager.api(CommentDetailActivity.this).uploadAnswerImage(body, answerPost.getId());
                                request.enqueue(new RetryableCallback<RetroResponse<List<ImageDTO>>>(request, CommentDetailActivity.this) {
                                    @Override
                                    public void onFinalResponse(Call<RetroResponse<List<ImageDTO>>> call, Response<RetroResponse<List<ImageDTO>>> response) {
                                        // After the upload returns, the pending pick and the album
                                        // cache are cleared and the picked file is deleted. Only
                                        // the first returned image is attached to the answer.
                                        cameraUri = null;
                                        AlbumDataManager.removeAlbumList();
                                        if(photoFile!=null && photoFile.isFile())
                                            photoFile.delete();

                                        List<ImageDTO> images = response.body().getResult();
                                        if(CollectionUtil.notEmpty(images)){
                                            answerPost.setAnswerImageDTO(images.get(0));
                                        }
                                        if(adapter !=null){
                                            adapter.replaceTopItem(answerPost);
                                        }
                                        notifyPostChanged(10);
                                    }

                                    // If the upload fails, the text edit has already been saved,
                                    // so the list and the result are still updated with the
                                    // answer, minus the new image, before the error is shown.
                                    @Override
                                    public void onAKFailure(AKException exception) {
                                        if(adapter !=null){
                                            adapter.replaceTopItem(answerPost);
                                        }
                                        notifyPostChanged(10);
                                        if (exception != null) {
                                            AKToast.show(exception.getMessage());
                                        }
                                    }

                                    // Runs once the upload call is done, dismissing the dialog and
                                    // closing the image stream that was opened before the request
                                    // was built.
                                    @Override
                                    public void onLoadComplete() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e){
                                e.printStackTrace();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                if(adapter !=null){
                                    adapter.replaceTopItem(answerPost);
                                }
                                notifyPostChanged(10);
                                if (e.getMessage() != null) {
                                    AKToast.show(e.getMessage());
                                }
                            }
                        }else{
                            // No image was picked, so the edit is finished: the dialog closes, the
                            // top row is replaced and the result is set with code 10.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            if(adapter !=null){
                                adapter.replaceTopItem(answerPost);
                            }
                            notifyPostChanged(10);
                        }

                    }

                    @Override
                    public void onAKFailure(AKException exception) {
                        // When the edit itself fails, only the dialog is closed and the error
                        // shown. The input text and flags are left as they were, so the user can
                        // send again.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (exception != null) {
                            AKToast.show(exception.getMessage());
                        }
                    }
                });
            }
        });

        inputComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same enable/tint rule as the answer input, plus a 200-character cap. Pasting 230
                // characters cuts the text to 200, puts the cursor at the end and shows a toast.
                // The setText call re-enters this method with exactly 200 characters, which passes
                // the check, so it does not loop.
                if (s.toString().trim().length() > 0) {
                    commentSendBtn.setEnabled(true);
                    ViewCompat.setBackgroundTintList(commentSendBtn, ColorStateList.valueOf(Color.parseColor("#"+AKApplication.getFeedColor(CommentDetailActivity.this))));
                } else {
                    commentSendBtn.setEnabled(false);
                    ViewCompat.setBackgroundTintList(commentSendBtn, ColorStateList.valueOf(Color.parseColor("#80"+AKApplication.getFeedColor(CommentDetailActivity.this))));
                }
                if (s.length() > 200) {
                    inputComment.setText(s.toString().substring(0, 200));
                    inputComment.setSelection(200);
                    AKToast.show(getString(R.string.qnaAnswerCommentMaxStringMsg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        commentSendBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Sends the comment as an edit when isCommentModify was set by the modify popup,
                // otherwise as a new comment on answerPost. Unlike the answer send, no progress
                // dialog is shown.
                String contents = inputComment.getText().toString();
                SoftKeyManager.hideSoftKey(CommentDetailActivity.this);

                Call<RetroResponse<AnswerCommentDTO>> request;
                if(isCommentModify) {
                    request = QnaManager.api(CommentDetailActivity.this).modifyAnswerComment(answerComment.getId(), owner.getId(), contents, isOpenComment);
                } else {
                    request = QnaManager.api(CommentDetailActivity.this).registerAnswerComment(answerPost.getId(), owner.getId(), contents, isOpenComment);
                }

                request.enqueue(new RetryableCallback<RetroResponse<AnswerCommentDTO>>(request, CommentDetailActivity.this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<AnswerCommentDTO>> call, Response<RetroResponse<AnswerCommentDTO>> response) {
                        // On success the server's comment becomes answerComment, the input is
                        // cleared and the open flag is reset. A null result changes nothing in the
                        // list.
                        answerComment = response.body().getResult();
                        inputComment.setText("");
                        isOpenComment = true;

                        if(answerComment != null) {
                            if(isCommentModify){
                                // indexOf uses equals, so the comment returned by the server must
                                // compare equal to the copy already in the list for the in-place
                                // replace. A comment outside the answer's preview is not in it.
                                if(CollectionUtil.notEmpty(answerPost.getAnswerCommentDTOList())){
                                    List<AnswerCommentDTO> answerComments = answerPost.getAnswerCommentDTOList();
                                    int index = answerComments.indexOf(answerComment);
                                    if(index > -1) answerComments.set(index, answerComment);
                                    answerPost.setAnswerCommentDTOList(answerComments);
                                }
                            }else {
                                // A new comment is put at index 0 of the answer's comment list, or
                                // starts a fresh list when there is none, and the comment count
                                // goes up by one. Edits leave the count unchanged.
                                if(CollectionUtil.notEmpty(answerPost.getAnswerCommentDTOList())){
                                    List<AnswerCommentDTO> answerComments = answerPost.getAnswerCommentDTOList();
                                    answerComments.add(0, answerComment);
                                    answerPost.setAnswerCommentDTOList(answerComments);
                                }else{
                                    List<AnswerCommentDTO> answerComments = new ArrayList<>();
                                    answerComments.add(answerComment);
                                    answerPost.setAnswerCommentDTOList(answerComments);
                                }
                                answerPost.setCommentCount(answerPost.getCommentCount()+1);
                            }
                            // Both the answer row, for the updated list and count, and the
                            // comment's own row are replaced. The result is then set with code 10.
                            if(adapter !=null){
                                adapter.replaceTopItem(answerPost);
                                adapter.replaceItem(answerComment);
                            }
                            notifyPostChanged(10);
                        }
                    }

                    @Override
                    public void onLoadComplete() {
                        // isCommentModify is cleared once the call finishes, whatever the outcome,
                        // so the next send registers a new comment unless the modify popup sets
                        // the flag again.
                        super.onLoadComplete();
                        isCommentModify = false;
                    }
                });
            }
        });

    }

    @Override
    public void onDataLoadStart() {

    }

    /**
     * Stops the pull-to-refresh spinner when the adapter reports its load is complete. The null
     * and isRefreshing checks cover a load that was not user-started.
     */
    @Override
    public void onDataLoadComplete() {
        if (swipeRefresh !=null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Handles row clicks by action code. Each branch first adopts the clicked object as answerPost
     * or answerComment when its type matches; otherwise it acts on the object stored by an earlier
     * click.
     */
    @Override
    public void onClick(CoreModel object, int action) {
        switch (action) {
            // Action 23 opens the answer's image full-size from its detail URL. It expects
            // getAnswerImageDTO to be non-null, which the row presumably ensures by offering the
            // click only when an image exists.
            case 23:
                if(object !=null && object instanceof AnswerPostDTO){
                    answerPost = (AnswerPostDTO) object;
                }
                if(answerPost !=null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("커뮤니티 댓글 상세 > 답변")
                            .setAction("이미지 확대보기")
                            .build());
                    String url = AKApplication.getDetailImageUrl(answerPost.getAnswerImageDTO().getImageURL());
                    Intent intent = new Intent(CommentDetailActivity.this, ImageDetailActivity.class);
                    intent.putExtra("photoUrl", url);
                    startActivity(intent);
                }
                break;

            // Action 24 starts a new comment: open flag true, new-comment mode and an empty input.
            // If the keyboard is already up, the bars are swapped directly, because no layout
            // change will reach the keyboard listener. Otherwise showing the keyboard lets that
            // listener reveal commentArea, since isComment is now true.
            case 24:
                if(object !=null && object instanceof AnswerPostDTO){
                    answerPost = (AnswerPostDTO) object;
                }
                isOpenComment = true;
                isComment = true;
                isCommentModify = false;
                inputComment.setText("");
                settingCommentAnonymous();
                //소프트 키보드가 올라와 있으면 바로 댓글 입력창으로 전환
                if (SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView(), CommentDetailActivity.this)) {
                    if (writeArea.isShown()) {
                        writeArea.setVisibility(View.GONE);
                    }
                    commentArea.setVisibility(View.VISIBLE);
                    inputComment.requestFocus();
                } else {
                    SoftKeyManager.showSoftKey(inputComment);
                }
                break;

            // Action 26 opens the answer author's profile, but not when the author is the current
            // member. The full member is fetched from the server first, and the profile screen
            // receives the fetched member, not the one embedded in the answer.
            case 26:
                if(object !=null && object instanceof AnswerPostDTO){
                    answerPost = (AnswerPostDTO) object;
                }
                if(answerPost !=null) {
                    MemberDTO member = answerPost.getRegistrant();
                    if (member !=null && !AKApplication.isCurrentUser(member.getId())) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("커뮤니티 댓글 상세 > 답변")
                                .setAction("상대방프로필 이동")
                                .build());
                        Call<RetroResponse<MemberDTO>> request = MemberManager.api(CommentDetailActivity.this).getMember(member.getId(), owner.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, CommentDetailActivity.this, true) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                MemberDTO member = response.body().getResult();
                                Intent intent = new Intent(CommentDetailActivity.this, UserProfileActivity.class);
                                intent.putExtra("member", member);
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

            // Action 27 is the same as 26 but for the author of the clicked comment; it also
            // stores that comment as answerComment.
            case 27:
                if(object !=null && object instanceof AnswerCommentDTO){
                    answerComment = (AnswerCommentDTO) object;
                }
                if(answerComment !=null) {
                    MemberDTO member = answerComment.getRegistrant();
                    if (member !=null && !AKApplication.isCurrentUser(member.getId())) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("커뮤니티 댓글 상세 > 댓글")
                                .setAction("상대방프로필 이동")
                                .build());
                        Call<RetroResponse<MemberDTO>> request = MemberManager.api(CommentDetailActivity.this).getMember(member.getId(), owner.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, CommentDetailActivity.this, true) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                MemberDTO member = response.body().getResult();
                                Intent intent = new Intent(CommentDetailActivity.this, UserProfileActivity.class);
                                intent.putExtra("member", member);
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

            // Action 29 opens the answer's menu and sets reportMenuType to 200, so
            // onActivityResult knows the answer is the target. The author gets the modify/delete
            // popup, which is also told the menu type; anyone else gets the report popup.
            case 29: {
                reportMenuType = 200;
                if (object != null && object instanceof AnswerPostDTO) {
                    answerPost = (AnswerPostDTO) object;
                }
                MemberDTO member = answerPost.getRegistrant();
                if (member != null) {
                    if (AKApplication.isCurrentUser(member.getId())) {
                        Intent intent = new Intent(this, ModifyPopupActivity.class);
                        intent.putExtra("reportMenuType", reportMenuType);
                        startActivityForResult(intent, REQ_MODIFY_POPUP);
                    } else {
                        Intent intent = new Intent(this, ReportSelectPopupActivity.class);
                        startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
                    }
                }
                break;
            }

            // Action 30 is the comment counterpart of 29: reportMenuType becomes 300 and
            // answerComment is the target of the edit, delete or report that follows.
            case 30:{
                reportMenuType = 300;
                if(object !=null && object instanceof AnswerCommentDTO){
                    answerComment = (AnswerCommentDTO) object;
                }
                if(answerComment !=null) {
                    MemberDTO member = answerComment.getRegistrant();
                    if(member !=null){
                        if(AKApplication.isCurrentUser(member.getId())){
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
            }
        }
    }

    /**
     * Action 25 anchors the emotion rating popup to the clicked view. The clicked answer is
     * adopted first, because the rating calls read answerPost's id.
     */
    @Override
    public void onClickPopup(CoreModel object, int action, View view) {
        if(object !=null && object instanceof AnswerPostDTO){
            answerPost = (AnswerPostDTO) object;
        }
        switch (action) {
            case 25:
                showEmotionPopup(view);
                break;
        }
    }

    /**
     * Sets the answer's open/closed label from isOpenAnswer. It must be called after every change
     * to that flag, because the label is not bound to it.
     */
    private void settingAnswerAnonymous() {
        if(isOpenAnswer){
            answerSetTxt.setText(getString(R.string.qnaAnswerOpenTxt));
        }else{
            answerSetTxt.setText(getString(R.string.qnaAskCloseTxt));
        }
    }

    /**
     * Sets the comment label, then builds the HTML line above the comment input from
     * qnaCommentInfoTxt, or qnaCommentModifyInfoTxt in edit mode. When answerPost.getAnonymous()
     * is true it shows the answer author's name, otherwise qnaAskCloseTxt. The label's current
     * text is read back into that line, so the label must be set first. Nothing is written when
     * answerPost or its registrant is null.
     */
    private void settingCommentAnonymous() {
        if (isOpenComment) {
            commentSetTxt.setText(getString(R.string.qnaAnswerOpenTxt));
        } else {
            commentSetTxt.setText(getString(R.string.qnaAskCloseTxt));
        }

        if(answerPost !=null) {
            MemberDTO member = answerPost.getRegistrant();
            if(member !=null){
                if(isCommentModify) {
                    if (answerPost.getAnonymous()) {
                        targetUser.setText(Html.fromHtml(getString(R.string.qnaCommentModifyInfoTxt, Util.findFeedColor(100, this), member.getName(), Util.findFeedColor(100, this), commentSetTxt.getText().toString())));
                    } else {
                        targetUser.setText(Html.fromHtml(getString(R.string.qnaCommentModifyInfoTxt, Util.findFeedColor(100, this), getString(R.string.qnaAskCloseTxt), Util.findFeedColor(100, this), commentSetTxt.getText().toString())));
                    }
                }else{
                    if (answerPost.getAnonymous()) {
                        targetUser.setText(Html.fromHtml(getString(R.string.qnaCommentInfoTxt, Util.findFeedColor(100, this), member.getName(), Util.findFeedColor(100, this), commentSetTxt.getText().toString())));
                    } else {
                        targetUser.setText(Html.fromHtml(getString(R.string.qnaCommentInfoTxt, Util.findFeedColor(100, this), getString(R.string.qnaAskCloseTxt), Util.findFeedColor(100, this), commentSetTxt.getText().toString())));
                    }
                }
            }
        }
    }

    /**
     * Builds a focusable popup with five emotions. Their select markers and count views are
     * collected in the fixed order like, help, fun, bad, ad, which match rating types 100 to 500.
     * The current counts are then loaded from the server.
     */
    private void showEmotionPopup(View v) {
        ratingCount = 0l;
        View popupView = getLayoutInflater().inflate(R.layout.emotion_popup, null);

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

        // A background drawable is set together with setOutsideTouchable so that touches outside
        // the popup close it. The offsets shift the popup 10 dp left and 122.5 dp up from the
        // anchor's bottom edge.
        final PopupWindow popup = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(v, Util.dpToPx(this, -10.0f), Util.dpToPx(this, -122.5f));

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

        emotionLike.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setEmotionClick(100, selectViews, counts);
            }
        });
        emotionHelp.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setEmotionClick(200, selectViews, counts);
            }
        });
        emotionFun.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setEmotionClick(300, selectViews, counts);
            }
        });
        emotionBad.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setEmotionClick(400, selectViews, counts);
            }
        });
        emotionAd.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setEmotionClick(500, selectViews, counts);
            }
        });

        setEmotionUI(selectViews, counts);

        popupClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                popup.dismiss();
            }
        });
    }

    /**
     * Sends the chosen rating type for the current member. Only when the server answers true are
     * all counts reloaded, so the popup shows server totals rather than a local guess. ratingCount
     * is zeroed first, because setEmotionUI adds onto it.
     */
    private void setEmotionClick(int type, final ArrayList<View> selectViews, final ArrayList<TextView> counts){
        ratingCount = 0l;
        Call<RetroResponse<Boolean>> request = QnaManager.api(this).registerAnswerRating(answerPost.getId(), owner.getId(), type);
        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                Boolean result = response.body().getResult();
                if(result !=null && result){
                    setEmotionUI(selectViews, counts);
                }
            }
        });
    }

    /**
     * Fills slot i from the i-th rating returned, so the server list must follow the like-to-ad
     * order and hold at most five entries. Example: counts 3, 1, 0, 0, 0 with the first checked
     * give ratingCount 4. Slot one is highlighted, slot two is in dark text, and the rest are
     * faded. The total is stored on the answer and pushed to the list and the result. An empty
     * list updates nothing.
     */
    private void setEmotionUI(final ArrayList<View> selectViews, final ArrayList<TextView> counts){
        Call<RetroResponse<List<AnswerRatingDTO>>> request = QnaManager.api(this).readAnswerPostRatingList(answerPost.getId(), owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<List<AnswerRatingDTO>>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<List<AnswerRatingDTO>>> call, Response<RetroResponse<List<AnswerRatingDTO>>> response) {
                List<AnswerRatingDTO> result = response.body().getResult();
                if(CollectionUtil.notEmpty(result)){
                    for(int i=0; i<result.size(); i++){
                        AnswerRatingDTO answerRating = result.get(i);
                        View selectView = selectViews.get(i);
                        TextView count = counts.get(i);

                        ratingCount += answerRating.getCount();
                        count.setText(String.valueOf(answerRating.getCount()));
                        if(answerRating.isCheckRating()){
                            selectView.setVisibility(View.VISIBLE);
                            count.setTextColor(Color.parseColor("#08a8f4"));
                        }else{
                            selectView.setVisibility(View.INVISIBLE);
                            if(answerRating.getCount() > 0){
                                count.setTextColor(Color.parseColor("#de000000"));
                            }else{
                                count.setTextColor(Color.parseColor("#61000000"));
                            }
                        }
                    }
                    answerPost.setRatingCount(ratingCount);
                    if(adapter !=null){
                        adapter.replaceTopItem(answerPost);
                    }
                    notifyPostChanged(10);
                }
            }
        });
    }

    /**
     * Results are handled by request code in separate checks. The modify and report branches act
     * on whichever target reportMenuType, answerPost and answerComment held when the popup was
     * opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the album always brings the keyboard back on the answer input. A
        // selection shows the preview and stores the returned string as both a Uri and a File
        // path. Any other result drops the pending pick, clears the album cache and deletes the
        // file.
        if(requestCode == REQ_MOVE_ALBUM){
            SoftKeyManager.showSoftKey(inputAnswer);

            if(resultCode == AlbumActivity.ALBUM_SELECT_OK) {
                if(data !=null) {
                    imgArea.setVisibility(View.VISIBLE);
                    String uri = data.getStringExtra("data");
                    Glide.with(this)
                            .load(uri)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate())
                            .into(addImg);
                    cameraUri = Uri.parse(uri);
                    photoFile = new File(uri);
                }
            }else{
                imgArea.setVisibility(View.GONE);
                cameraUri = null;
                AlbumDataManager.removeAlbumList();
                if(photoFile!=null && photoFile.isFile())
                    photoFile.delete();
            }
        }

        // From the modify popup, result 29558 starts editing and 29814 deletes. reportMenuType 200
        // targets the answer and anything else targets answerComment.
        if(requestCode == REQ_MODIFY_POPUP){
            if(resultCode == 29558){
                if(reportMenuType == 200) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("커뮤니티 댓글 상세")
                            .setAction("답변수정")
                            .build());
                    // Prefills the answer editor with the current server image, text (cursor at
                    // the end) and open flag, which comes from getAnonymous. No cameraUri is set,
                    // so the image is re-uploaded only if a new one is picked.
                    if(answerPost !=null){
                        isComment = false;
                        if(answerPost.getAnswerImageDTO() !=null){
                            imgArea.setVisibility(View.VISIBLE);
                            Glide.with(this)
                                    .load(AKApplication.getImageUrl(answerPost.getAnswerImageDTO().getImageURL()))
                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate())
                                    .into(addImg);
                        }
                        if(StringUtil.notEmpty(answerPost.getContents())){
                            inputAnswer.setText(answerPost.getContents());
                            inputAnswer.setSelection(inputAnswer.length());
                        }
                        isOpenAnswer = answerPost.getAnonymous();
                        settingAnswerAnonymous();
                        SoftKeyManager.showSoftKey(inputAnswer);
                    }
                }else{
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("커뮤니티 댓글 상세")
                            .setAction("댓글수정")
                            .build());
                    // Prefills the comment editor and sets isCommentModify, so the next send calls
                    // modifyAnswerComment on answerComment with the chosen open flag.
                    if(answerComment !=null){
                        isCommentModify = true;
                        isComment = true;
                        isOpenComment = answerComment.getAnonymous();
                        if(StringUtil.notEmpty(answerComment.getContents())){
                            inputComment.setText(answerComment.getContents());
                            inputComment.setSelection(inputComment.length());
                        }
                        settingCommentAnonymous();
                        SoftKeyManager.showSoftKey(inputComment);
                    }
                }
            }
            if(resultCode == 29814){
                if(reportMenuType == 200) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("커뮤니티 댓글 상세")
                            .setAction("답변삭제")
                            .build());
                    // Deleting the answer decreases the question's answer count and stores the
                    // server's Boolean as its check flag. Result code 5 is set and the screen
                    // closes, so the caller sees the question rather than an answer update.
                    Call<RetroResponse<Boolean>> request = QnaManager.api(this).deleteAnswerPost(answerPost.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            if (result != null) {
                                questionPost.setAnswerCount(questionPost.getAnswerCount()-1);
                                questionPost.setCheckAnswer(result);
                                notifyPostChanged(5);
                                finish();
                            }
                        }
                    });
                }else{
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("커뮤니티 댓글 상세")
                            .setAction("댓글삭제")
                            .build());
                    // Deleting a comment removes it from the answer's comment list, which is
                    // matched with equals, lowers the count by one and updates both adapter rows.
                    // It runs only when the server returns true.
                    Call<RetroResponse<Boolean>> request = QnaManager.api(this).deleteAnswerComment(answerComment.getId(), owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            if (result != null && result) {
                                List<AnswerCommentDTO> answerCommentDTOList = answerPost.getAnswerCommentDTOList();
                                if(answerCommentDTOList != null && answerCommentDTOList.contains(answerComment)){
                                    answerCommentDTOList.remove(answerComment);
                                }
                                answerPost.setAnswerCommentDTOList(answerCommentDTOList);
                                answerPost.setCommentCount(answerPost.getCommentCount()-1);
                                if(adapter!=null){
                                    adapter.removeItem(answerComment);
                                    adapter.replaceTopItem(answerPost);
                                }

                                notifyPostChanged(10);
                            }
                        }
                    });
                }
            }
        }

        // The report popup is judged by its data alone: a reportType of -1 (the default when the
        // extra is missing) means nothing is sent, and any other resultCode is ignored. A true
        // reply opens a confirmation dialog.
        if(requestCode == REQ_REPORT_SELECT_POPUP){
            if(data !=null){
                int reportType = data.getIntExtra("reportType", -1);
                if(reportType > -1){
                    if(reportMenuType == 200) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("커뮤니티 댓글 상세")
                                .setAction("답변신고")
                                .build());
                        Call<RetroResponse<Boolean>> request = QnaManager.api(this).reportAnswerPost(answerPost.getId(), owner.getId(), reportType);
                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                Boolean result = response.body().getResult();
                                if (result) {
                                    Intent intent = new Intent(CommentDetailActivity.this, AKDialogActivity.class);
                                    intent.putExtra("txtTitle", getString(R.string.reportTxt));
                                    intent.putExtra("txtContent", getString(R.string.reportCompleteContent));
                                    intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                                    startActivity(intent);
                                }
                            }
                        });
                    }else{
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("커뮤니티 댓글 상세")
                                .setAction("댓글신고")
                                .build());
                        Call<RetroResponse<Boolean>> request = QnaManager.api(this).reportAnswerCommentPost(answerComment.getId(), owner.getId(), reportType);
                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                Boolean result = response.body().getResult();
                                if (result) {
                                    Intent intent = new Intent(CommentDetailActivity.this, AKDialogActivity.class);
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

        // On confirmation with result 29814, an image already saved on the answer is deleted on
        // the server and then cleared locally. A pick that was never uploaded is simply discarded,
        // with no server call.
        if (requestCode == REQ_PHOTO_DELETE) {
            if (resultCode == 29814) {
                if (answerPost.getAnswerImageDTO() != null) {
                    Call<RetroResponse<Boolean>> request = QnaManager.api(this).deleteAnswerImage(answerPost.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, final Response<RetroResponse<Boolean>> response) {
                            answerPost.setAnswerImageDTO(null);
                            imgArea.setVisibility(View.GONE);
                            if(adapter !=null){
                                adapter.replaceTopItem(answerPost);
                            }
                            SoftKeyManager.showSoftKey(inputAnswer);
                            notifyPostChanged(10);
                        }
                    });
                } else {
                    cameraUri = null;
                    imgArea.setVisibility(View.GONE);
                    AlbumDataManager.removeAlbumList();
                    if (photoFile != null && photoFile.isFile())
                        photoFile.delete();
                    SoftKeyManager.showSoftKey(inputAnswer);
                }
            }
        }
    }

    /**
     * When CameraUtil.isRequestPermission returns true, a permission warning is shown; otherwise
     * the album opens with the same request code as the image button.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (CameraUtil.isRequestPermission(requestCode, permissions, grantResults)) {
            AKToast.show(this, getString(R.string.permissionWarningTxt));
        } else {
            Intent intent = new Intent(this, AlbumActivity.class);
            startActivityForResult(intent, REQ_MOVE_ALBUM);
        }
    }

    /**
     * Joins photoFile's name with the extension found from cameraUri's image path. For example, a
     * name "pick" and extension "png" give "pick.png". Both fields are set together in the album
     * result and must be non-null here.
     */
    private String getUploadImgName() {
        String path = IOUtil.getImagePathFromUri(cameraUri.toString());
        String extension = ImageUtil.getExtension(path);
        return photoFile.getName() + "." + extension;
    }

    /**
     * Sets this activity's result to carry both current posts. Each call replaces the previous
     * result, so the last change before finishing is what the caller gets: code 10 after answer or
     * comment updates, and code 5 after the answer is deleted.
     */
    private void notifyPostChanged(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("questionPost", questionPost);
        intent.putExtra("answerPost", answerPost);
        setResult(resultCode, intent);
    }

    /**
     * Leaving with back clears the album cache and deletes any picked file whose upload never ran.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AlbumDataManager.removeAlbumList();
        if(photoFile!=null && photoFile.isFile())
            photoFile.delete();
    }
}
