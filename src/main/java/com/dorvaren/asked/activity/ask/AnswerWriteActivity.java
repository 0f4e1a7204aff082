/*
 * Lets the signed-in member write or edit an answer to the post passed in the "post" extra,
 * optionally with images from the camera or an album picker, and also report that post or delete
 * the answer. setData stores the post, and setWidget binds the views, then calls setUI to fill
 * them from the post and setEvent to wire the buttons. Most actions open popups whose results come
 * back through onActivityResult, which chains the report steps and applies image picks. Sending
 * first saves the answer text, and only after the server returns the saved post does
 * AnswerUploadTask upload the picked images against that post's id. The fields post, cameraUri,
 * photoFile, isCamera and isRemoveImg are shared by all these handlers, and every finish() in this
 * class goes through setResultForFinish, which hands the current post back to the caller.
 */
package com.dorvaren.asked.activity.ask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.album.AlbumActivity;
import com.dorvaren.asked.activity.album.PhotoEditActivity;
import com.dorvaren.asked.activity.album.model.EditImageModel;
import com.dorvaren.asked.activity.album.model.EditImageVO;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.album.model.ImageManagerModel;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ModifyPopupActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.popup.ReportTypePopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.listener.UploadCallbacks;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.AlbumDataManager;
import com.dorvaren.asked.common.util.CameraUtil;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.IOUtil;
import com.dorvaren.asked.common.util.ImageUtil;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.core.io.AKFile;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.post.ReportPostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.StreamProgressRequestBody;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.view.custom.AKNavigationView;
import com.dorvaren.asked.view.custom.MultiImageView;
import com.dorvaren.asked.view.custom.WriteImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements ItemClickListener so the question image strip and the answer image strip report taps
 * through onClick with an action code. onClickPopup from the same interface has an empty body.
 */
public class AnswerWriteActivity extends AKBaseActivity implements ItemClickListener {
    /**
     * Has the same value as the "data" extra key that setResultForFinish uses for the post and
     * that the photo editor's result uses for its edited image list.
     */
    public static final String ANSWER_DATA = "data";
    /**
     * Request codes for startActivityForResult. onActivityResult tells the flows apart only by
     * these values, so each must stay distinct from the others and from CameraUtil.ACTION_CAMERA.
     * Otherwise one result would run the wrong block, or two blocks at once.
     */
    private static final int REQ_MACARON_ASK_REPORT_POPUP = 13718;
    private static final int REQ_ANSWER_DELETE_POPUP = 31108;
    private static final int REQ_REPORT_COMPLETE_POPUP = 21830;
    private static final int REQ_REPORT_SELECT_POPUP = 6457;
    private static final int REQ_REPORT_TYPE_POPUP = 18311;
    private static final int REQ_MACARON_ASK_ANSWER_INFO_POPUP = 20840;
    private static final int REQ_MOVE_ALBUM = 25926;
    private final int REQ_PHOTO_EDIT = 30308;
    private static final int REQ_PHOTO_DELETE = 26183;

    /**
     * Result codes the caller receives through setResultForFinish, always together with the
     * current post when one is set. RESULT_ANSWER_POST_WRITE_OK is also returned on a back press
     * after a server image was removed, because the post then differs from the one passed in.
     */
    public static final int RESULT_ANSWER_POST_WRITE_OK = 16391; // 답변등록 완료
    public static final int RESULT_REMOVE_ASK = 26199; // 질문목록 해당 질문 지우기
    public static final int RESULT_REMOVE_ANSWER = 25944; // 질문목록 해당 답변 지우기
    public static final int RESULT_ANSWER_POST_WRITE_CANCEL = 29703; // 답변 작성 취소

    /**
     * Current member, read in setWidget. Its id goes with every answer, report, delete and profile
     * call, and setUI draws its photo beside the input field.
     */
    private MemberDTO owner;
    /**
     * The post being answered. After a successful save it is replaced by the server's copy, and
     * its answer image list is changed in place when images are removed or uploaded, so
     * setResultForFinish returns the latest state.
     */
    private PostDTO post;

    /**
     * File the camera writes into on SDK 21 and up. It is deleted whenever a pick is discarded or
     * an upload succeeds. AnswerUploadTask also points it at each album file in turn, and
     * getUploadImgName takes its name as the upload's base name.
     */
    private File photoFile;
    /**
     * URI of the pending camera shot, where non-null means a shot is waiting. It is set before the
     * camera launches, then replaced by Uri.fromFile on success, and again by the media scanner's
     * URI when the scan completes.
     */
    private Uri cameraUri;
    /**
     * Image picked for server deletion by onClick action 58. It is kept in a field so the response
     * callback can remove that same entry from writeImg's list and its DTO from the post.
     */
    private EditImageModel editModel;
    /**
     * Which picker the last tap chose. choiceImage and onRequestPermissionsResult branch on it,
     * and it is passed to AnswerUploadTask to choose between a camera upload and an album upload.
     */
    private boolean isCamera = false;
    /**
     * Becomes true once a server image has been removed, either here or in the photo editor.
     * onBackPressed then returns the OK code instead of the cancel code, because the post's images
     * changed on the server.
     */
    private boolean isRemoveImg = false;
    /**
     * Cleared in setUI when the question runs to five lines or more or carries images. The delayed
     * task at the end of setUI opens the soft keyboard only while this is still true.
     */
    boolean isKeyboard = true;

    private AKNavigationView navigation;
    private ScrollView scrollArea;
    private View askProfileArea;
    private ImageView askProfile;
    private TextView name;
    private TextView registrationDate;
    private MaterialRippleLayout reportBtn;
    private TextView askContent;
    private TextView answerInfo;
    private MultiImageView multiImg;

    private View rlWriteArea;
    private ImageView answerProfile;
    private EditText inputAnswer;
    private WriteImageView writeImg;
    private MaterialRippleLayout cameraMoveBtn;
    private ImageView cameraImg;
    private MaterialRippleLayout albumMoveBtn;
    private ImageView photoImg;
    private MaterialRippleLayout sendBtn;
    private TextView sendTxt;
    /**
     * Indeterminate wait dialog shown while the answer text is being saved. AnswerUploadTask
     * dismisses it in onPreExecute and shows its own progress dialog in its place.
     */
    private ProgressDialog progressDialog;
    /**
     * Makes the send button do nothing while an image upload runs. It is set just before
     * AnswerUploadTask starts, and cleared when the upload request completes, when the task
     * throws, or when a save fails.
     */
    private boolean isUpload = false;
    /**
     * Sends one screen view to the analytics tracker under a fixed screen name, and records a
     * first-time-experience event under the same name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("\ub2f5\ubcc0\ud558\uae30");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        IgawAdbrix.firstTimeExperience("\ub2f5\ubcc0\ud558\uae30");
    }

    /**
     * Only the "post" extra is read. With a null intent or a missing extra, post stays null and
     * setUI leaves every view unfilled.
     */
    @Override
    protected void setData(final Intent intent) {
        if (intent != null) {
            post = (PostDTO) intent.getSerializableExtra("post");
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.answer_write_activity);

        // Read before the views are bound, because setUI needs the member for the answer profile
        // image.
        owner = AKApplication.getCurrentMember();

        navigation = setView(navigation,R.id.navigation);
        scrollArea = setView(scrollArea,R.id.scrollArea);
        askProfileArea = setView(askProfileArea,R.id.askProfileArea);
        askProfile = setView(askProfile,R.id.askProfile);
        name = setView(name,R.id.name);
        registrationDate = setView(registrationDate,R.id.registrationDate);
        reportBtn = setView(reportBtn,R.id.reportBtn);
        askContent = setView(askContent,R.id.askContent);
        answerInfo = setView(answerInfo,R.id.answerInfo);
        multiImg = setView(multiImg,R.id.multiImg);
        // Both image strips send their taps to onClick, which branches on the action code.
        multiImg.setItemClickListener(this);
        rlWriteArea = setView(rlWriteArea,R.id.rlWriteArea);
        answerProfile = setView(answerProfile,R.id.answerProfile);
        inputAnswer = setView(inputAnswer,R.id.inputAnswer);
        writeImg = setView(writeImg,R.id.writeImg);
        writeImg.setItemClickListener(this);
        cameraMoveBtn = setView(cameraMoveBtn,R.id.cameraMoveBtn);
        cameraImg = setView(cameraImg,R.id.cameraImg);
        albumMoveBtn = setView(albumMoveBtn,R.id.albumMoveBtn);
        photoImg = setView(photoImg,R.id.photoImg);
        sendBtn = setView(sendBtn,R.id.sendBtn);
        sendTxt = setView(sendTxt,R.id.sendTxt);

        // Posted so the scroll runs after layout, when the content height is known. Run directly,
        // fullScroll would see an empty scroll range.
        scrollArea.post(new Runnable() {
            @Override
            public void run() {
                scrollArea.fullScroll(View.FOCUS_DOWN);
            }
        });

        navigation.setTitleTxtColor("#000000");
        ViewCompat.setBackgroundTintMode(cameraImg, PorterDuff.Mode.MULTIPLY);
        // The feed color arrives as hex digits without the leading "#", so one is prefixed before
        // parsing. MULTIPLY tints the camera, album and send backgrounds with that color.
        ViewCompat.setBackgroundTintList(cameraImg, ColorStateList.valueOf(Color.parseColor("#"+AKApplication.getFeedColor(this))));

        ViewCompat.setBackgroundTintMode(photoImg, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(photoImg, ColorStateList.valueOf(Color.parseColor("#"+AKApplication.getFeedColor(this))));

        ViewCompat.setBackgroundTintMode(sendTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(sendTxt, ColorStateList.valueOf(Color.parseColor("#"+AKApplication.getFeedColor(this))));

        setUI();
        setEvent();
    }
    /**
     * UI 표시
     */
    private void setUI(){
        // Everything below depends on post. A null post leaves the layout's defaults and never
        // opens the keyboard.
        if( post != null ){

            askContent.setLinkTextColor(Color.parseColor("#"+AKApplication.getFeedColor(this)));
            if(StringUtil.notEmpty(post.getAsk())){
                askContent.setText(post.getAsk());
                // getLineCount is only meaningful after the TextView has been laid out, so the
                // check is posted instead of run right after setText.
                askContent.post(new Runnable() {
                    @Override
                    public void run() {
                        if (askContent.getLineCount() >= 5)
                            isKeyboard = false;
                    }
                });
            }

            // Question images also suppress the keyboard, so the images stay visible instead of
            // being covered.
            if (CollectionUtil.notEmpty(post.getAskImageDTOList())) { // 질문 작성시 올린 이미지
                isKeyboard = false;
                multiImg.setVisibility(View.VISIBLE);
                multiImg.setImageSetting(post.getAskImageDTOList());
            } else {
                multiImg.setVisibility(View.GONE);
            }

            // Only types 300 and 400 show the asker's photo and name, with the profile area
            // clickable for other members. Every other type shows the default image, a fixed
            // string and a disabled profile area.
            if ( post.getType() == 300 || post.getType() == 400) {
                MemberDTO askOwner = post.getRegistrant();
                if (askOwner != null) {
                    // Glide loads the stored image path through AKApplication's URL builder, shows
                    // the default image until it arrives, and crops it to a circle. An empty path
                    // loads the default image uncropped.
                    if (StringUtil.notEmpty(askOwner.getProfileImagePath())) {
                        Glide.with(this)
                                .load(AKApplication.getImageUrl(askOwner.getProfileImagePath()))
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.default_profile_img)
                                        .circleCrop())
                                .into(askProfile);
                    } else {
                        Glide.with(this).load(R.drawable.default_profile_img).into(askProfile);
                    }

                    if (StringUtil.notEmpty(askOwner.getName())) {
                        name.setText(askOwner.getName());
                    }

                    // Tapping another member's profile fetches that member, passing the viewer's
                    // id, and opens UserProfileActivity with the fetched DTO under "member". The
                    // viewer's own profile is disabled.
                    if (!AKApplication.isCurrentUser(askOwner.getId())) {
                        askProfileArea.setEnabled(true);
                        askProfileArea.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onClicked(View v) {
                                Call<RetroResponse<MemberDTO>> request = MemberManager.api(AnswerWriteActivity.this).getMember(askOwner.getId(), owner.getId());
                                request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, AnswerWriteActivity.this, true) {
                                    @Override
                                    public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                        MemberDTO result = response.body().getResult();
                                        Intent intent = new Intent(AnswerWriteActivity.this, UserProfileActivity.class);
                                        intent.putExtra("member",result);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAKFailure(AKException exception) {
                                        if(exception != null){AKToast.show(exception.getMessage());}
                                    }
                                });
                            }
                        });
                    } else {
                        askProfileArea.setEnabled(false);
                    }
                }
            } else {
                Glide.with(this).load(R.drawable.default_profile_img).into(askProfile);
                name.setText(getString(R.string.qnaAskCloseTxt));
                askProfileArea.setEnabled(false);
            }

            // The info line is chosen in this order. Types 200 and 400 use the remaining-time text
            // when getRemainderTime is set and the expiry text when it is not. Any other type uses
            // the plain text when point is null or at most 0, and the expiry text otherwise. For
            // example, type 100 with point 5 gets the expiry text, and type 100 with point 0 gets
            // the plain text. The name text read here must already be set above.
            if( post.getType() == 200 || post.getType() == 400 ){
                if (post.getRemainderTime() != null) {
                    answerInfo.setText(Html.fromHtml(getString(R.string.answerMacaronCountTxt, Util.findFeedColor(100, this), name.getText().toString(), Util.findFeedColor(100, this), getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                } else {
                    answerInfo.setText(Html.fromHtml(getString(R.string.newAskMacaronExpiresCountTxt, Util.findFeedColor(100, this), getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                }
            } else if (post.getPoint()==null||post.getPoint()<=0) {
                answerInfo.setText(Html.fromHtml(getString(R.string.answerInfoTxt, Util.findFeedColor(100, this), name.getText().toString())));
            } else {
                answerInfo.setText(Html.fromHtml(getString(R.string.newAskMacaronExpiresCountTxt, Util.findFeedColor(100, this), getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
            }

            if( owner != null ){
                if(StringUtil.notEmpty(owner.getProfileImagePath())){
                    Glide.with(this).load(AKApplication.getImageUrl(owner.getProfileImagePath())).apply(new RequestOptions().placeholder(R.drawable.default_profile_img).circleCrop()).into(answerProfile);
                }else{
                    Glide.with(this).load(R.drawable.default_profile_img).into(answerProfile);
                }
            }

            // An existing answer means this is an edit. The cursor is moved to the end on a later
            // UI turn, after setText has taken effect, so typing continues after the old text.
            if (StringUtil.notEmpty(post.getAnswer())) { // 답변 수정시 이전 텍스트 보여주기
                inputAnswer.setText(post.getAnswer());
                UIHandler.postUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputAnswer.setSelection(inputAnswer.length());
                    }
                });
            }

            // Server images already on the answer are wrapped with image type 200. Every place
            // that builds the strip uses 200 for server DTOs and 100 for local camera or album
            // picks, and the photo-edit result relies on this split.
            if (CollectionUtil.notEmpty(post.getAnswerImageDTOList())) { // 답변에 이미지 있을 때
                List<EditImageModel> editImageModels = new ArrayList<>();
                writeImg.setVisibility(View.VISIBLE);
                for (ImageDTO dto : post.getAnswerImageDTOList()) {
                    EditImageModel editModel = new EditImageModel();
                    editModel.setDto(dto);
                    editModel.setImageType(200);
                    editImageModels.add(editModel);
                }
                writeImg.setImageSetting(editImageModels);
            } else {
                writeImg.setVisibility(View.GONE);
            }

            // 50ms 지연 후 키보드 표시, 질문이 길거나 질문 이미지가 있으면 키보드를 올리지 않음
            UIHandler.postUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isKeyboard){
                        SoftKeyManager.showSoftKey(inputAnswer);
                    }
                }
            },50L);
        }
    }

    /**
     * Wires the click handlers. Each uses OnOneClickListener, and the back arrow goes through
     * onBackPressed so it returns the same result as the system back key.
     */
    private void setEvent() {

        navigation.setOnBackClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });

        reportBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // The keyboard is hidden first so it does not stay open over the popup.
                if (SoftKeyManager.isShowSoftKeyboard(inputAnswer, AnswerWriteActivity.this)) {
                    SoftKeyManager.hideSoftKey(AnswerWriteActivity.this,inputAnswer);
                }

                // With statusType 200 the button opens the answer modify popup, whose confirm
                // leads to the delete request in onActivityResult. Posts of type 200 or 400, or
                // with positive points, first show a confirm dialog that leads on to the report
                // reasons. All other posts open the report reasons directly.
                if(post.getStatusType()==200){
                    Intent intent = new Intent(AnswerWriteActivity.this,ModifyPopupActivity.class);
                    intent.putExtra("isAnswerModify",true);
                    startActivityForResult(intent,REQ_ANSWER_DELETE_POPUP);
                } else if(post.getType()==200 || post.getType()==400 || (post.getPoint() != null && post.getPoint() > 0)){ // 마카롱 사용하기일 경우
                    Intent intent = new Intent(AnswerWriteActivity.this,AKDialogActivity.class);
                    intent.putExtra("txtContent",getString(R.string.reportAskPopupContent));
                    intent.putExtra("btnNegative",getString(R.string.btnCancel));
                    intent.putExtra("btnPositive",getString(R.string.btnConfirm));
                    startActivityForResult(intent,REQ_MACARON_ASK_REPORT_POPUP);
                } else {
                    //그 외에는 신고사유창 열기
                    Intent intent = new Intent(AnswerWriteActivity.this, ReportSelectPopupActivity.class);
                    startActivityForResult(intent,REQ_REPORT_SELECT_POPUP);
                }
            }
        });

        // Tapping anywhere in the write area opens the keyboard for the answer field.
        rlWriteArea.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                SoftKeyManager.showSoftKey(inputAnswer);
            }
        });

        // If the answer has server images, the one shown (the first) is removed by id, and on
        // success it leaves the post's list. Without server images, only the local camera or album
        // picks are discarded.
        writeImg.setOnOneImgDeleteClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // The success branch clears only the album list and sets isRemoveImg, so a later
                // back press returns the OK code. The local branch clears all album data instead,
                // and nothing on the server changes.
                if (post != null && CollectionUtil.notEmpty(post.getAnswerImageDTOList())) {
                    Call<RetroResponse<Boolean>> request = PostManager.api(AnswerWriteActivity.this).removeImageById(post.getAnswerImageDTOList().get(0).getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request,AnswerWriteActivity.this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            if (result != null) {
                                if (result) {
                                    writeImg.setVisibility(View.GONE);
                                    cameraUri = null;
                                    AlbumDataManager.removeAlbumList();
                                    if (photoFile != null && photoFile.isFile()) {
                                        photoFile.delete();
                                    }
                                    // remove(0) runs only after the server confirms, so a failed
                                    // delete leaves the post's list as it was.
                                    post.getAnswerImageDTOList().remove(0);
                                    isRemoveImg = true;
                                }
                            }
                        }
                    });
                } else {
                    writeImg.setVisibility(View.GONE);
                    cameraUri = null;
                    AlbumDataManager.clearAllData();
                    if (photoFile != null && photoFile.isFile()) {
                        photoFile.delete();
                    }
                }
            }
        });

        //직접 촬영하기 탭 이벤트
        cameraMoveBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                isCamera = true;
                // choiceImage runs at once only when permissions are already granted. Otherwise
                // onRequestPermissionsResult continues the pick, which is why isCamera is set
                // before the check.
                if (CameraUtil.checkPermissions(AnswerWriteActivity.this)) {
                    choiceImage();
                }
            }
        });

        //사진첩 탭 이벤트
        albumMoveBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                isCamera = false;
                if (CameraUtil.checkPermissions(AnswerWriteActivity.this)) {
                    choiceImage();
                }
            }
        });

        //답변 올리기
        sendBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Ignored while an image upload is in progress. Empty text only shows a toast;
                // StringUtil.isEmpty decides what counts as empty.
                if(!isUpload){
                    String answer = inputAnswer.getText().toString();
                    if(StringUtil.isEmpty(answer)){
                        AKToast.show(getString(R.string.answerEmptyToastTxt));
                    }else{
                        if(SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView(), AnswerWriteActivity.this)){
                            SoftKeyManager.hideSoftKey(AnswerWriteActivity.this);
                        }
                        // statusType 200 takes the update path, where updateAnswerPost saves the
                        // edited text. Every other status creates the answer through
                        // processInsertPost, which on posts with positive points first waits for a
                        // confirm popup.
                        if(post.getStatusType()==200){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog = ProgressDialog.show(AnswerWriteActivity.this, "", getString(R.string.please_wait), true);
                                }
                            });
                            Call<RetroResponse<PostDTO>> request = PostManager.api(AnswerWriteActivity.this).updateAnswerPost(post.getId(),answer,owner.getId());
                            request.enqueue(new RetryableCallback<RetroResponse<PostDTO>>(request,AnswerWriteActivity.this) {
                                @Override
                                public void onFinalResponse(Call<RetroResponse<PostDTO>> call, Response<RetroResponse<PostDTO>> response) {
                                    PostDTO result = response.body().getResult();
                                    if(result != null){
                                        // post becomes the server's copy, so the image upload and
                                        // the returned result both use the saved answer's id and
                                        // data.
                                        post = result;
                                        // Images are uploaded only when the strip is shown and a
                                        // new album pick or camera shot is pending. A strip
                                        // holding only server images is not uploaded again, and
                                        // the screen finishes straight away.
                                        if (writeImg.isShown() && (AlbumDataManager.isCheckedAvailable() || cameraUri != null)) {
                                            isUpload = true;
                                            new AnswerUploadTask().execute(isCamera, post);
                                        } else {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                            setResultForFinish(RESULT_ANSWER_POST_WRITE_OK);
                                        }
                                    }
                                }

                                // Both failure paths clear isUpload and close the wait dialog, so
                                // send can be pressed again.
                                @Override
                                public void onFinalFailure(Call<RetroResponse<PostDTO>> call, Throwable t) {
                                    super.onFinalFailure(call, t);
                                    isUpload = false;
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                }

                                @Override
                                public void onAKFailure(AKException exception) {
                                    if(exception != null){
                                        AKToast.show(exception.getMessage());
                                    }
                                    isUpload = false;
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                }
                            });
                        }else{
                            // A post with positive points shows an info popup first. Its confirm,
                            // handled in onActivityResult, is what calls processInsertPost.
                            if(post.getPoint() != null && post.getPoint()>0){
                                Intent intent = new Intent(AnswerWriteActivity.this,AKDialogActivity.class);
                                intent.putExtra("txtContent",getString(R.string.answerMacaronAskInfoPopupContent));
                                intent.putExtra("btnNegative",getString(R.string.btnCancel));
                                intent.putExtra("btnPositive",getString(R.string.btnConfirm));
                                startActivityForResult(intent,REQ_MACARON_ASK_ANSWER_INFO_POPUP);
                            }else{
                                processInsertPost();
                            }
                        }
                    }
                }
            }
        });


    }
    /**
     *
     *<pre>
     * 이미지 업로드 형태 구분
     * true : 카메라
     * false : 사진첩
     *</pre>
     */
    private void choiceImage() {
        if (isCamera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // On SDK 21 and up the camera writes to a file created here and passed as
            // EXTRA_OUTPUT. Below that no output is given, and onActivityResult reads the image
            // URI from the returned intent's data instead.
            if (Build.VERSION.SDK_INT > 20) {
                try {
                    photoFile = AKFile.creatImageFile();
                } catch (IOException e) {
                    // If the file cannot be created, a toast is shown and the camera is not
                    // launched, so no camera result follows.
                    photoFile = null;
                    AKToast.show(getString(R.string.cameraErrorMsg));
                }

                if (photoFile != null) {
                    cameraUri = AKFile.getTempUri(AnswerWriteActivity.this, photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    // onActivityResult matches the same camera request code.
                    startActivityForResult(intent, CameraUtil.ACTION_CAMERA);
                }
            } else {
                startActivityForResult(intent, CameraUtil.ACTION_CAMERA);
            }
        } else {
            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("albumType", 2);
            // Album picks are capped at 10 images in total. For example, with 3 server images
            // already on the answer, maxCount 7 is passed. With none, no maxCount extra is set and
            // AlbumActivity's own limit applies.
            if (post != null && CollectionUtil.notEmpty(post.getAnswerImageDTOList())) {
                int maxCount = 10 - post.getAnswerImageDTOList().size();
                intent.putExtra("maxCount", maxCount);
            }
            startActivityForResult(intent, REQ_MOVE_ALBUM);
        }
    }

    /**
     *
     * <pre>
     * 포스팅 답변 등록 API 호출
     * </pre>
     */
    private void processInsertPost() {
        // Creates a new answer through insertPaidAnswerPost. The text is read again here because
        // this method is also reached from the points confirm popup, after the click handler has
        // returned.
        String answer = inputAnswer.getText().toString();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(AnswerWriteActivity.this, "", getString(R.string.please_wait), true);
            }
        });
        Call<RetroResponse<PostDTO>> request = PostManager.api(AnswerWriteActivity.this).insertPaidAnswerPost(post.getId(), answer, owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<PostDTO>>(request, AnswerWriteActivity.this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<PostDTO>> call, Response<RetroResponse<PostDTO>> response) {
                PostDTO result = response.body().getResult();
                if (result != null) {
                    post = result;
                    // Any visible image strip starts AnswerUploadTask. isCamera, left over from
                    // the last picker tap, decides whether cameraUri or the album's checked list
                    // is uploaded.
                    if (writeImg.isShown()) { // 이미지 업로드 스레드
                        isUpload = true;
                        new AnswerUploadTask().execute(isCamera, post);
                    } else { // 이미지 없음
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        setResultForFinish(RESULT_ANSWER_POST_WRITE_OK);
                    }
                }
            }

            @Override
            public void onAKFailure(AKException exception) {
                if (exception != null) {
                    AKToast.show(exception.getMessage());
                }
                isUpload = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Each request code is handled in its own if block rather than an else-if chain, so only
     * distinct request codes keep exactly one block running. Popup confirms are recognized by
     * result code 29814.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CameraUtil.ACTION_CAMERA) {
            // On SDK 21 and up a successful shot records the file's URI and asks the media scanner
            // to index it. The scan callback later replaces cameraUri with the scanner's URI, so
            // the value can change after this method returns. A cancelled shot deletes the file
            // and clears the camera URI.
            if (Build.VERSION.SDK_INT > 20) {
                if (resultCode == RESULT_OK) {
                    Util.refreshGallery(this, photoFile);
                    if (photoFile != null) {
                        cameraUri = Uri.fromFile(photoFile);
                        MediaScannerConnection.scanFile(this, new String[]{photoFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                cameraUri = uri;
                            }
                        });
                    }
                } else {
                    cameraUri = null;
                    AlbumDataManager.removeAlbumList();
                    if (photoFile != null && photoFile.isFile()) {
                        photoFile.delete();
                    }
                }
            } else {
                // Below SDK 21 the URI comes from the result intent. A missing one leaves
                // cameraUri as it was.
                if (data != null && data.getDataString() != null) {
                    cameraUri = Uri.parse(data.getDataString());
                }
            }

            // A camera shot is appended after the existing server images as a type-100 entry.
            // Without server images, setCameraUI shows the shot alone. The album's checked state
            // is cleared afterwards.
            if (cameraUri != null) {
                writeImg.setVisibility(View.VISIBLE);
                if (post != null && CollectionUtil.notEmpty(post.getAnswerImageDTOList())) {
                    List<EditImageModel> editImageModels = new ArrayList<>();
                    for (ImageDTO dto : post.getAnswerImageDTOList()) {//기존 이미지 처리
                        EditImageModel model = new EditImageModel();
                        model.setDto(dto);
                        model.setImageType(200);
                        editImageModels.add(model);
                    }

                    ImageManagerModel managerModel = new ImageManagerModel();//카메라 로컬 이미지 처리
                    EditImageModel model = new EditImageModel();
                    managerModel.setUri(cameraUri.toString());
                    model.setModel(managerModel);
                    model.setImageType(100);
                    editImageModels.add(model);

                    writeImg.setImageSetting(editImageModels);
                } else {
                    writeImg.setCameraUI(cameraUri);
                }
                AlbumDataManager.clearChecked();
            } else {
                if (post != null && CollectionUtil.notEmpty(post.getAnswerImageDTOList())) {
                    List<EditImageModel> editImageModels = new ArrayList<>();
                    for (ImageDTO dto : post.getAnswerImageDTOList()) {//기존 이미지 처리
                        EditImageModel model = new EditImageModel();
                        model.setDto(dto);
                        model.setImageType(200);
                        editImageModels.add(model);
                    }
                    writeImg.setVisibility(View.VISIBLE);
                    writeImg.setImageSetting(editImageModels);
                } else {
                    writeImg.setVisibility(View.GONE);
                }
            }
        }

        // A confirmed album pick rebuilds the strip as the server images followed by every checked
        // album image. Any other result restores the server images and discards local picks and
        // the camera file.
        if (requestCode == REQ_MOVE_ALBUM) {
            if (resultCode == AlbumActivity.ALBUM_SELECT_OK) {
                writeImg.setVisibility(View.VISIBLE);
                List<EditImageModel> editImageModels = new ArrayList<>();
                if (post != null && CollectionUtil.notEmpty(post.getAnswerImageDTOList())) {
                    for (ImageDTO dto : post.getAnswerImageDTOList()) {
                        EditImageModel editModel = new EditImageModel();
                        editModel.setDto(dto);
                        editModel.setImageType(200);
                        editImageModels.add(editModel);
                    }
                }
                for (ImageManagerModel model : AlbumDataManager.getSyncCheckedList()) {
                    EditImageModel editModel = new EditImageModel();
                    editModel.setModel(model);
                    editModel.setImageType(100);
                    editImageModels.add(editModel);
                }
                writeImg.setImageSetting(editImageModels);
            } else {
                if (post != null && CollectionUtil.notEmpty(post.getAnswerImageDTOList())) {
                    List<EditImageModel> editImageModels = new ArrayList<>();
                    for (ImageDTO dto : post.getAnswerImageDTOList()) {//기존 이미지 처리
                        EditImageModel model = new EditImageModel();
                        model.setDto(dto);
                        model.setImageType(200);
                        editImageModels.add(model);
                    }
                    writeImg.setVisibility(View.VISIBLE);
                    writeImg.setImageSetting(editImageModels);
                } else {
                    writeImg.setVisibility(View.GONE);
                }
                cameraUri = null;
                AlbumDataManager.removeAlbumList();
                if (photoFile != null && photoFile.isFile()) {
                    photoFile.delete();
                }
            }
        }

        // Confirming the report dialog continues to the report reasons popup, the same popup the
        // report button opens directly for other posts.
        if(requestCode == REQ_MACARON_ASK_REPORT_POPUP && resultCode == 29814){ // 신고하기 클릭
            //신고사유창 열기
            Intent intent = new Intent(this, ReportSelectPopupActivity.class);
            startActivityForResult(intent,REQ_REPORT_SELECT_POPUP);
        }

        if(requestCode == REQ_REPORT_SELECT_POPUP && resultCode == 29814){
            //신고유형 창으로 이동 _ 유형에 따라 신고완료창
            int reportType = data.getIntExtra("reportType", -1);

            // A reason above 0 is passed on to ReportTypePopupActivity. The default of -1, used
            // when the extra is missing, ends the chain.
            if (reportType > 0) {
                Intent intent = new Intent(this, ReportTypePopupActivity.class);
                intent.putExtra("reportType",reportType);
                startActivityForResult(intent,REQ_REPORT_TYPE_POPUP);
            }
        }

        // 신고 유형창 팝업이동
        if(requestCode == REQ_REPORT_TYPE_POPUP && resultCode == 29814){
            //신고 완료창 이동
            int reportType = data.getIntExtra("reportType",-1);
            // reportStateType 1 sends only the report. Any other value, including the -1 default,
            // sends the report and blocks the writer. In both cases a non-null result opens the
            // completion dialog.
            int state = data.getIntExtra("reportStateType",-1);

            if (reportType>0) {
                if (state == 1) { // 신고만 하기
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("\ub2f5\ubcc0\ud558\uae30")
                            .setAction("\uc2e0\uace0\ud558\uae30 > \uac8c\uc2dc\ubb3c \uc2e0\uace0")
                            .build());

                    Call<RetroResponse<ReportPostDTO>> request = PostManager.api(this).reportPostRegister(post.getId(), owner.getId(), reportType);
                    request.enqueue(new RetryableCallback<RetroResponse<ReportPostDTO>>(request,this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<ReportPostDTO>> call, Response<RetroResponse<ReportPostDTO>> response) {
                            ReportPostDTO result = response.body().getResult();
                            if (result != null) {
                                Intent intent = new Intent(AnswerWriteActivity.this, AKDialogActivity.class);
                                intent.putExtra("txtTitle", getString(R.string.reportTxt));
                                intent.putExtra("txtContent", getString(R.string.reportCompleteContent));
                                intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                                startActivityForResult(intent, REQ_REPORT_COMPLETE_POPUP);
                            }
                        }
                    });
                } else { // 신고 및 작성자 차단하기
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("\ub2f5\ubcc0\ud558\uae30")
                            .setAction("\uc2e0\uace0\ud558\uae30 > \uac8c\uc2dc\ubb3c \uc2e0\uace0 \ubc0f \uc791\uc131\uc790 \ucc28\ub2e8")
                            .build());
                    Call<RetroResponse<ReportPostDTO>> request = PostManager.api(this).reportPostRegisterAndBlock(post.getId(), owner.getId(), reportType);
                    request.enqueue(new RetryableCallback<RetroResponse<ReportPostDTO>>(request,this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<ReportPostDTO>> call, Response<RetroResponse<ReportPostDTO>> response) {
                            ReportPostDTO result = response.body().getResult();
                            if(result != null){
                                Intent intent = new Intent(AnswerWriteActivity.this,AKDialogActivity.class);
                                intent.putExtra("txtTitle",getString(R.string.reportTxt));
                                intent.putExtra("txtContent",getString(R.string.reportCompleteContent));
                                intent.putExtra("btnPositive",getString(R.string.btnConfirm));
                                startActivityForResult(intent,REQ_REPORT_COMPLETE_POPUP);
                            }
                        }
                    });
                }
            }

        }

        // 신고 완료창 컨펌
        if(requestCode == REQ_REPORT_COMPLETE_POPUP){
            // This block checks no result code, so closing the completion dialog in any way
            // finishes the screen with RESULT_REMOVE_ASK.
            isRemoveImg = false;
            setResultForFinish(RESULT_REMOVE_ASK);
        }

        if(requestCode== REQ_ANSWER_DELETE_POPUP && resultCode == 29814){ // 답변삭제
            // Runs after the answer modify popup is confirmed. A true result finishes the screen
            // with RESULT_REMOVE_ANSWER and the current post.
            Call<RetroResponse<Boolean>> request = PostManager.api(this).deleteAnswerPost(post.getId(),owner.getId());
            request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request,this) {
                @Override
                public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                    Boolean result = response.body().getResult();
                    // A null result is skipped and leaves the screen open.
                    if(result != null && result){
                        isRemoveImg = false;
                        setResultForFinish(RESULT_REMOVE_ANSWER);
                    }
                }
            });
        }

        // Confirming the points info popup from the send button is what finally saves a new answer
        // on posts with positive points.
        if(requestCode==REQ_MACARON_ASK_ANSWER_INFO_POPUP && resultCode == 29814){
            processInsertPost();
        }

        // The photo editor returns code 60 with the edited image list under "data". Once
        // isRemoveImg is true it stays true, even if the editor reports false.
        if (requestCode == REQ_PHOTO_EDIT && resultCode == 60) {
            EditImageVO vo = null;
            if (data != null) {
                vo = (EditImageVO) data.getSerializableExtra("data");
                if (!isRemoveImg) {
                    isRemoveImg = data.getBooleanExtra("isRemoveImg", false);
                }
            }
            // The post's answer images are replaced by the type-200 entries left in the edited
            // list, so server images removed in the editor also leave the post. An empty or
            // missing list hides the strip and discards local picks and the camera file.
            if (vo != null && CollectionUtil.notEmpty(vo.getEditImages())) {
                List<ImageDTO> answerImags = new ArrayList<>();
                for (EditImageModel model : vo.getEditImages()) {
                    if (model.getImageType() == 200) {
                        ImageDTO dto = model.getDto();
                        answerImags.add(dto);
                    }
                }
                post.setAnswerImageDTOList(answerImags);
                writeImg.setVisibility(View.VISIBLE);
                writeImg.setImageSetting(vo.getEditImages());
            } else {
                writeImg.setVisibility(View.GONE);
                cameraUri = null;
                AlbumDataManager.removeAlbumList();
                if (photoFile != null && photoFile.isFile()) {
                    photoFile.delete();
                }
            }
        }

    }
    /**
     *
     * <pre>
     *  작업결과 리턴 메소드
     * </pre>
     */
    private void setResultForFinish(int result) {
        // The post travels under "data" so the caller gets the saved answer and its current image
        // list. Without a post only the code is set. finish() follows in both cases.
        if (post != null) {
            Intent intent = new Intent();
            intent.putExtra("data", post);
            setResult(result, intent);
        } else {
            setResult(result);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The request code is not compared here; CameraUtil.isRequestPermission decides. When it
        // returns true a warning toast is shown and no picker opens. Otherwise choiceImage runs
        // with the last isCamera choice.
        if (CameraUtil.isRequestPermission(requestCode, permissions, grantResults))
            AKToast.show(this, getString(R.string.permissionWarningTxt));
        else
            choiceImage();
    }
    /**
     *
     * <pre>
     * 답변작성 취소 처리
     * </pre>
     */
    @Override
    public void onBackPressed() {
        // Local picks and the camera file are discarded before leaving, so nothing selected here
        // is left behind.
        AlbumDataManager.clearAllData();
        if (photoFile != null && photoFile.isFile()) {
            photoFile.delete();
        }

        if(isRemoveImg){
            setResultForFinish(RESULT_ANSWER_POST_WRITE_OK);
        }else{
            setResultForFinish(RESULT_ANSWER_POST_WRITE_CANCEL);
        }
    }

    @Override
    public void onClick(CoreModel object, int action) {
        // Action 58 deletes one server image, 59 opens PhotoEditActivity with the strip's data,
        // and 61 opens ImageDetailActivity with the tapped image's details. Any other code is
        // ignored.
        switch (action) {
            case 58:
                editModel = null;
                if (object != null && object instanceof EditImageModel) {
                    editModel = (EditImageModel) object;
                }

                if (editModel != null) {
                    // getDto is called without a check, so action 58 must come with an entry that
                    // wraps a server DTO.
                    Call<RetroResponse<Boolean>> request = PostManager.api(this).removeImageById(editModel.getDto().getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request,this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();
                            if(result != null && result){
                                // The entry leaves writeImg's own list, and the strip is redrawn
                                // from that list or hidden once it is empty.
                                List<EditImageModel> imageList = writeImg.getEditImageList();
                                if(CollectionUtil.notEmpty(imageList)){
                                    if(imageList.contains(editModel)){
                                        imageList.remove(editModel);
                                    }
                                    if(CollectionUtil.notEmpty(imageList)){
                                        writeImg.setVisibility(View.VISIBLE);
                                        writeImg.setImageSetting(imageList);
                                    }else{
                                        writeImg.setVisibility(View.GONE);
                                    }
                                }

                                // The DTO also leaves the post's list so the returned post matches
                                // the server, and isRemoveImg records that the post changed.
                                if( post != null && CollectionUtil.notEmpty(post.getAnswerImageDTOList()) && post.getAnswerImageDTOList().contains(editModel.getDto()) ){
                                    post.getAnswerImageDTOList().remove(editModel.getDto());
                                }

                                isRemoveImg = true;
                            }
                        }
                    });
                }
                break;
            case 59:
                EditImageVO vo = null;
                if (object != null && object instanceof EditImageVO) {
                    vo = (EditImageVO) object;
                }
                // vo stays null when the object is not an EditImageVO, and it is passed on as is.
                // The editor's result comes back through the REQ_PHOTO_EDIT block of
                // onActivityResult.
                Intent intent = new Intent(this, PhotoEditActivity.class);
                intent.putExtra("vo", vo);
                startActivityForResult(intent, REQ_PHOTO_EDIT);
                break;
            case 61:

                ImageDetailVO detailVO = null;
                if (object != null && object instanceof ImageDetailVO) {
                    detailVO = (ImageDetailVO) object;
                }
                Intent intent2 = new Intent(this, ImageDetailActivity.class);
                intent2.putExtra("vo", detailVO);
                startActivity(intent2);
                break;
        }
    }
    /**
     *<pre>
     *  답변작성시 포스팅 이미지 업로드 진행 상태 처리 작업 수행
     *  onProgressUpdate 통한 실시간 업데이트
     * </pre>
     */
    class AnswerUploadTask extends AsyncTask<Object, Integer, Void> implements UploadCallbacks {
        /**
         * Horizontal progress dialog owned by the task. It is dismissed in onLoadComplete or in
         * the catch block of doInBackground.
         */
        private ProgressDialog dialog;
        private List<ImageManagerModel> imageList;
        boolean isCamera;
        PostDTO post;
        /**
         * Number of images the dialog message shows as done. onProgressUpdate raises it each time
         * a body reports 100 percent, up to imageList.size().
         */
        private int upLoadCount = 0;

        @Override
        protected void onPreExecute() {
            // Closes the activity's wait dialog, so only the task's progress dialog stays visible.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Snapshot of the checked album images, taken on the UI thread before the background
            // step. The album upload and the progress messages read this list.
            imageList = AlbumDataManager.getSyncCheckedList();

            dialog = new ProgressDialog(AnswerWriteActivity.this);
            // With 3 checked images the message starts at 0 of 3. With an empty list, as after a
            // camera shot, it reads 0 of 1.
            if (CollectionUtil.notEmpty(imageList)) {
                dialog.setMessage(getString(R.string.imgUploadLoadingTxt, String.valueOf(upLoadCount), String.valueOf(imageList.size())));
            } else {
                dialog.setMessage(getString(R.string.imgUploadLoadingTxt, String.valueOf(upLoadCount), String.valueOf(1)));
            }
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Object... args) {
            // Arguments arrive in the order execute passes them: isCamera first, then post.
            isCamera = (boolean) args[0];
            post = (PostDTO) args[1];
            try {
                List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();
                // The camera shot becomes a single part named "image", built from the bytes of the
                // rotated bitmap stream. The whole image is read into memory before the body is
                // created.
                if (isCamera) {
                    upLoadCount = 0;
                    InputStream inputStream = ImageUtil.getRotatedBitmapInputStreamFromUri(cameraUri.toString(),AnswerWriteActivity.this);
                    StreamProgressRequestBody fileBody = new StreamProgressRequestBody(IOUtils.toByteArray(inputStream), this);
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", getUploadImgName(cameraUri), fileBody);
                    parts.add(filePart);
                    if (inputStream != null)
                        inputStream.close();
                } else { // 사진첩
                    upLoadCount = 0;
                    if (CollectionUtil.notEmpty(imageList)) {
                        // Each album image becomes its own part named imageList_ plus the index
                        // padded to two digits; i = 3 gives "imageList_03". photoFile is pointed
                        // at each file so getUploadImgName takes that file's name.
                        for (int i = 0; i < imageList.size(); i++) {
                            ImageManagerModel model = imageList.get(i);
                            InputStream inputStream = ImageUtil.getRotatedBitmapInputStreamFromUri(model.getUri(),AnswerWriteActivity.this);
                            photoFile = new File(model.getUri());
                            StreamProgressRequestBody fileBody = new StreamProgressRequestBody(IOUtils.toByteArray(inputStream), this);
                            MultipartBody.Part filePart = MultipartBody.Part.createFormData(String.format("imageList_%02d", i), getUploadImgName(Uri.parse(model.getUri())), fileBody);
                            parts.add(filePart);
                            if (inputStream != null)
                                inputStream.close();
                        }
                    }

                }
                // Only enqueues the request. The upload itself and its callbacks happen after
                // doInBackground has returned.
                Call<RetroResponse<List<ImageDTO>>> request = PostManager.api(AnswerWriteActivity.this).uploadAnswerImage(parts, post.getId());
                request.enqueue(new RetryableCallback<RetroResponse<List<ImageDTO>>>(request,AnswerWriteActivity.this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<List<ImageDTO>>> call, Response<RetroResponse<List<ImageDTO>>> response) {
                        // On success, local picks and the camera file are discarded, and the
                        // returned images are appended to the post's list, or become the list when
                        // it is empty. The screen then finishes with the OK code.
                        cameraUri = null;
                        AlbumDataManager.clearAllData();
                        if (photoFile != null && photoFile.isFile()) {
                            photoFile.delete();
                        }

                        List<ImageDTO> images = response.body().getResult();
                        if(CollectionUtil.notEmpty(post.getAnswerImageDTOList())){
                            post.getAnswerImageDTOList().addAll(images);
                        }else{
                            post.setAnswerImageDTOList(images);
                        }

                        setResultForFinish(RESULT_ANSWER_POST_WRITE_OK);
                    }

                    @Override
                    public void onAKFailure(AKException exception) {
                        if(exception != null){
                            AKToast.show(exception.getMessage());
                        }
                    }

                    // Clears isUpload and closes the progress dialog; neither step appears in
                    // onFinalResponse or onAKFailure.
                    @Override
                    public void onLoadComplete() {
                        isUpload = false;
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
            } catch (Exception e) {
                // Any failure while reading the images or building the request still finishes with
                // the OK code, because the answer text was already saved before the task started.
                // Images are then not uploaded. The finish is posted to the UI thread because this
                // code runs in the background.
                e.printStackTrace();
                isUpload = false;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResultForFinish(RESULT_ANSWER_POST_WRITE_OK);
                    }
                });
            }

            return null;
        }

        @Override
        public void onProgressUpdate(int percentage) {
            // Receives the current body's write percentage. With 2 images, the first report at 100
            // or above raises the done count from 0 to 1. When imageList is empty nothing updates
            // and the dialog stays at 0.
            if (CollectionUtil.notEmpty(imageList) && dialog != null) {
                dialog.setMessage(getString(R.string.imgUploadLoadingTxt, String.valueOf(upLoadCount), String.valueOf(imageList.size())));
                dialog.setProgress(percentage);
                if (dialog.getProgress() >= 100) {
                    if (upLoadCount >= imageList.size()) {

                    } else {
                        upLoadCount++;
                    }
                }
            }
        }

        /**
         * The remaining UploadCallbacks methods have empty bodies. Results and errors arrive
         * through the Retrofit callback in doInBackground instead.
         */
        @Override
        public void onRemove() {

        }

        @Override
        public void onFinish(List<ImageDTO> images) {

        }

        @Override
        public void onAKError(AKException exception) {

        }

        @Override
        public void onFinalError(Throwable t) {

        }
    }

    /**
     * The name is photoFile's name plus the extension of the URI's path, for example "shot" and
     * "png" give "shot.png". Without photoFile the URI's last path segment stands for its name.
     */
    private String getUploadImgName(Uri uri){
        // The extension comes from the file path that IOUtil resolves for the URI, not from the
        // URI string itself.
        String path = IOUtil.getImagePathFromUri(uri.toString());
        String extension = ImageUtil.getExtension(path);
        String baseName = photoFile != null ? photoFile.getName() : uri.getLastPathSegment();
        return baseName+"."+extension;
    }

    /**
     * Has an empty body; taps from the image strips are handled in onClick.
     */
    @Override
    public void onClickPopup(CoreModel object, int action, View view) {

    }

}
