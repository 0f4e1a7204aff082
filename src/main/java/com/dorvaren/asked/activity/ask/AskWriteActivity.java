/*
 * Screen for writing a question to another member, using the post, member and point amount passed
 * in the launching intent. The user types text, toggles between an open mode showing the current
 * member's profile and a closed mode showing a default image, may attach a camera shot or album
 * images, and may set a point amount through a dialog. Sending first creates the post, then
 * uploads attached images through UploadTask against the new post's id. Either path ends with
 * result REQ_WRITE_COMPLETE carrying "isOpen". The listeners, callbacks and the task share isOpen,
 * isAnonymity, useMacaron, cameraUri, photoFile, isUpload and the AlbumDataManager selection.
 */
package com.dorvaren.asked.activity.ask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.dorvaren.asked.activity.album.model.ImageManagerModel;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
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
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.core.io.AKFile;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.StreamProgressRequestBody;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.view.custom.AKNavigationView;
import com.dorvaren.asked.view.custom.WriteImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements ItemClickListener so that taps inside writeImg come back to onClick, which opens the
 * photo editor.
 */
public class AskWriteActivity extends AKBaseActivity implements ItemClickListener {

    // 뷰
    private AKNavigationView navigation;            // 상단바
    private ImageView profileImg, macaronImg, photoImg, cameraImg;
    private TextView name, askSetTxt, useMacaronTxt;
    private EditText inputAsk;
    private View rlWriteArea, macaronBg;
    private MaterialRippleLayout askSetBtn, cameraMoveBtn, albumMoveBtn, macaronBtn, sendBtn;
    /**
     * Shows the attached images. At send time its visibility alone decides whether an image upload
     * follows the post insert.
     */
    private WriteImageView writeImg;

    // 데이터 변수
    private PostDTO post;
    /**
     * The member being asked. Its id drives the anonymity lookup, and its minimum point and name
     * fill the point dialog.
     */
    private MemberDTO member;
    /**
     * The signed-in member, read from AKApplication. In open mode its profile image and name are
     * shown, and it is reloaded after the charge screen returns.
     */
    private MemberDTO owner;
    /**
     * Shown while the post insert runs. It is dismissed by the insert callbacks or by
     * UploadTask.onPreExecute, and set to null after each dismiss so a later check does not touch
     * a closed dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * URI of the camera image, or null when no camera image is attached. The camera branch of
     * UploadTask reads the image bytes from it.
     */
    private Uri cameraUri;
    /**
     * File the camera writes into on SDK above 20. During album uploads it is reassigned to each
     * selected image so getUploadImgName can take its name from it.
     */
    private File photoFile;

    // 인텐트 변수
    public final static int REQ_WRITE_COMPLETE = 21845;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning screens apart
     * by these values.
     */
    private final int REQ_MOVE_STORE = 25460, REQ_MOVE_ALBUM = 25926, REQ_ASK_WRITE_SETTING = 26214, REQ_PHOTO_EDIT = 30308;

    // 공용 변수
    private boolean isOpen = false;
    /**
     * Boxed point amount, where 0 means none. A positive value makes the question a paid type, and
     * the value is sent as "point".
     */
    private Long useMacaron = 0L;

    // 상태 변수
    private boolean isCamera = false, isUpload = false, isAnonymity = false;



    /**
     * After super.onCreate, reports a screen view and a first-time-experience event, both using
     * the same screen-name string.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker.setScreenName("\uc775\uba85\uc9c8\ubb38");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        IgawAdbrix.firstTimeExperience("\uc775\uba85\uc9c8\ubb38");
    }

    /**
     * With a null intent the fields keep their defaults, so useMacaron stays 0.
     */
    @Override protected void setData(Intent intent) {
        if (intent != null) {
            post = (PostDTO) intent.getSerializableExtra("post");
            member = (MemberDTO) intent.getSerializableExtra("member");
            // A missing extra yields 0, which hides the point label and selects the free question
            // types at send time.
            useMacaron = intent.getLongExtra("useMacaron", 0L);
        }
    }

    /**
     * Inflates and binds the views, tints them with the feed color, then runs settingAnonymous,
     * loadAskSetting and setEvent in that order.
     */
    @Override protected void setWidget() {
        setContentView(R.layout.ask_write_activity);

        // Must be assigned before settingAnonymous, because that method reads the owner's profile
        // path and name.
        owner = AKApplication.getCurrentMember();

        navigation = setView(navigation, R.id.navigation);
        profileImg = setView(profileImg, R.id.profileImg);
        name = setView(name, R.id.name);
        askSetBtn = setView(askSetBtn, R.id.askSetBtn);
        askSetTxt = setView(askSetTxt, R.id.askSetTxt);
        rlWriteArea = setView(rlWriteArea, R.id.rlWriteArea);
        inputAsk = setView(inputAsk, R.id.inputAsk);
        writeImg = setView(writeImg, R.id.writeImg);
        writeImg.setItemClickListener(this);
        cameraMoveBtn = setView(cameraMoveBtn, R.id.cameraMoveBtn);
        cameraImg = setView(cameraImg, R.id.cameraImg);
        albumMoveBtn = setView(albumMoveBtn, R.id.albumMoveBtn);
        photoImg = setView(photoImg, R.id.photoImg);
        macaronBtn = setView(macaronBtn, R.id.macaronBtn);
        macaronBg = setView(macaronBg, R.id.macaronBg);
        macaronImg = setView(macaronImg, R.id.macaronImg);
        useMacaronTxt = setView(useMacaronTxt, R.id.useMacaronTxt);
        sendBtn = setView(sendBtn, R.id.sendBtn);
        // Stays disabled until the text watcher sees at least 2 characters.
        sendBtn.setEnabled(false);

        ViewCompat.setBackgroundTintMode(sendBtn, PorterDuff.Mode.MULTIPLY);
        // The feed color string is parsed once with "#" and once with "#80". Color.parseColor
        // accepts only #RRGGBB or #AARRGGBB, so here the same color gets alpha 0x80 (128 of 255),
        // which is the half-faded disabled look.
        ViewCompat.setBackgroundTintList(sendBtn, ColorStateList.valueOf(Color.parseColor("#80" + AKApplication.getFeedColor(this))));

        navigation.setTitleTxtColor("#000000");
        useMacaronTxt.setTextColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));

        // Shows the label only for a positive amount. The null check guards the boxed Long.
        if (useMacaron != null && useMacaron > 0) {
            useMacaronTxt.setVisibility(View.VISIBLE);
            useMacaronTxt.setText(getString(R.string.askMacaronUseTxt, String.valueOf(useMacaron)));
        } else {
            useMacaronTxt.setVisibility(View.GONE);
        }

        ViewCompat.setBackgroundTintMode(cameraImg, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(cameraImg, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

        ViewCompat.setBackgroundTintMode(photoImg, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(photoImg, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

        ViewCompat.setBackgroundTintMode(macaronBg, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(macaronBg, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

        ViewCompat.setBackgroundTintMode(macaronImg, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(macaronImg, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

        // getCompoundDrawables returns four slots (left, top, right, bottom) with null for unset
        // ones, so only the drawables that are set get the SRC_IN color filter.
        for (Drawable drawable : askSetTxt.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#" + AKApplication.getFeedColor(this)), PorterDuff.Mode.SRC_IN));
            }
        }

        askSetTxt.setTextColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));

        ViewCompat.setBackgroundTintMode(askSetTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(askSetTxt, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

        // isOpen is still false here, so the screen starts with the default image and the closed
        // label.
        settingAnonymous();

        // The lookup is asynchronous, so isAnonymity stays false until the response arrives.
        loadAskSetting();

        setEvent();
    }

    /**
     * Asks the server for the member's anonymity flag via readAnonymityPost. A null result leaves
     * isAnonymity unchanged. When true, the question may only be sent in open mode: the toggle
     * cannot leave open mode, and a closed send is refused.
     */
    private void loadAskSetting() {
        Call<RetroResponse<Boolean>> request = MemberManager.api(this).readAnonymityPost(member.getId());
        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
            @Override public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                Boolean result = response.body().getResult();

                if (result != null) {
                    isAnonymity = result;
                }

            }
        });
    }

    private void setEvent() {
        navigation.setOnBackClickListener(new OnOneClickListener() {
            @Override public void onClicked(View v) {
                onBackPressed();
            }
        });

        // A tap anywhere in the writing area, not only on the field, opens the keyboard for
        // inputAsk.
        rlWriteArea.setOnClickListener(new OnOneClickListener() {
            @Override public void onClicked(View v) {
                SoftKeyManager.showSoftKey(inputAsk);
            }
        });

        // Toggles open mode. From closed it always switches to open. From open it switches to
        // closed only when isAnonymity is false; otherwise a warning is shown and the method
        // returns before settingAnonymous.
        askSetBtn.setOnClickListener(new OnOneClickListener() {
            @Override public void onClicked(View v) {
                if (isOpen) {
                    if (isAnonymity) {
                        AKToast.show(getString(R.string.askAnonymityWarningMsg));
                        return;
                    } else {
                        isOpen = false;
                    }
                } else {
                    isOpen = true;
                }
                settingAnonymous();
            }
        });

        cameraMoveBtn.setOnClickListener(new OnOneClickListener() {
            @Override public void onClicked(View v) {
                // Set before the permission check so that choiceImage uses the right source
                // whether it runs now or later from onRequestPermissionsResult.
                isCamera = true;

                if (CameraUtil.checkPermissions(AskWriteActivity.this)) {
                    choiceImage();
                }
            }
        });

        albumMoveBtn.setOnClickListener(new OnOneClickListener() {
            @Override public void onClicked(View v) {
                isCamera = false;

                if (CameraUtil.checkPermissions(AskWriteActivity.this)) {
                    choiceImage();
                }
            }
        });

        // Opens the point dialog. The minimum is the larger of 2 and member.getMinPoint(): a
        // minimum of 5 gives 5, and a minimum of 1 gives 2. The dialog starts at the current
        // useMacaron if positive, otherwise at that minimum, and its answer comes back under
        // REQ_ASK_WRITE_SETTING.
        macaronBtn.setOnClickListener(new OnOneClickListener() {
            @Override public void onClicked(View v) {
                Intent intent = new Intent(AskWriteActivity.this, AKDialogActivity.class);
                intent.putExtra("txtTitle", getString(R.string.askUserMacaronPopupTitle));

                Long minMacaron = 2L;

                if (member.getMinPoint() > minMacaron) {
                    minMacaron = member.getMinPoint();
                }

                intent.putExtra("txtContent", getString(R.string.minMacaronCount, member.getName(), String.valueOf(minMacaron)));

                if (useMacaron > 0) {
                    intent.putExtra("defaultCount", useMacaron);
                } else {
                    intent.putExtra("defaultCount", minMacaron);
                }

                intent.putExtra("popupStyles", true);
                intent.putExtra("btnNegative", getString(R.string.btnCancel));
                intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                intent.putExtra("data", member);
                startActivityForResult(intent, REQ_ASK_WRITE_SETTING);
            }
        });

        inputAsk.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Enables send and uses the full color from 2 characters up; below that it uses the
            // faded color.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 2) {
                    sendBtn.setEnabled(true);

                    ViewCompat.setBackgroundTintList(sendBtn, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(AskWriteActivity.this))));
                } else {
                    sendBtn.setEnabled(false);

                    ViewCompat.setBackgroundTintList(sendBtn, ColorStateList.valueOf(Color.parseColor("#80" + AKApplication.getFeedColor(AskWriteActivity.this))));
                }

                // Pasting 520 characters cuts the text to its first 500 and puts the cursor at the
                // end. The setText call fires this method again with length 500, which does not
                // truncate again.
                if (s.length() > 500) {
                    inputAsk.setText(s.toString().substring(0, 500));
                    inputAsk.setSelection(500);
                    AKToast.show(getString(R.string.askMaxTxtWarningMsg));
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        // Removing the attachment hides the preview, drops the camera URI and album selection, and
        // deletes the camera file on disk.
        writeImg.setOnOneImgDeleteClickListener(new OnOneClickListener() {
            @Override public void onClicked(View v) {
                writeImg.setVisibility(View.GONE);
                cameraUri = null;
                AlbumDataManager.clearAllData();

                if (photoFile != null && photoFile.isFile()) {
                    photoFile.delete();
                }
            }
        });

        sendBtn.setOnClickListener(new OnOneClickListener() {
            @Override public void onClicked(View v) {
                // Ignored while isUpload is true. isUpload is set only when the image upload
                // starts, not while the post insert is running.
                if (!isUpload) {
                    String ask = inputAsk.getText().toString();
                    int postType;

                    if (SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView(), AskWriteActivity.this)) {
                        SoftKeyManager.hideSoftKey(AskWriteActivity.this);
                    }

                    // Refuses a closed question when the member's setting allows only open ones.
                    if (!isOpen && isAnonymity) {
                        AKToast.show(getString(R.string.askAnonymityWarningMsg));
                        return;
                    }

                    // Nothing is sent without a post extra. The type comes from points and mode:
                    // paid and open is 400, paid and closed is 200, free and open is 300, free and
                    // closed is 100. Each branch also sends its own analytics event.
                    if (post != null) {

                        // 유료/일반, 공개/비공개에 따른 질문 타입
                        if (useMacaron > 0) {
                            if (isOpen) {
                                postType = 400;
                                tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("\uc775\uba85\uc9c8\ubb38")
                                                    .setAction("\uc720\ub8cc\uacf5\uac1c\uc9c8\ubb38").build());
                            } else {
                                postType = 200;
                                tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("\uc775\uba85\uc9c8\ubb38")
                                                    .setAction("\uc720\ub8cc\ube44\uacf5\uac1c\uc9c8\ubb38").build());
                            }
                        } else if (isOpen) {
                            postType = 300;
                            tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("\uc775\uba85\uc9c8\ubb38")
                                                .setAction("\uc77c\ubc18\uacf5\uac1c\uc9c8\ubb38").build());
                        } else {
                            postType = 100;
                            tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("\uc775\uba85\uc9c8\ubb38")
                                                .setAction("\uc77c\ubc18\ube44\uacf5\uac1c\uc9c8\ubb38").build());
                        }

                        // Both registrant ids come from the post extra, not from member or owner.
                        // The same insertPaidAskPost call is used for all four types.
                        Map<String, Object> requestMap = new HashMap<>();
                        requestMap.put("ask", ask);
                        requestMap.put("registrant.id", post.getRegistrant().getId());
                        requestMap.put("answerRegistrant.id", post.getAnswerRegistrant().getId());
                        requestMap.put("point", useMacaron);
                        requestMap.put("type", postType);

                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                // The four-argument ProgressDialog.show makes an indeterminate
                                // dialog that the user cannot cancel.
                                progressDialog = ProgressDialog.show(AskWriteActivity.this, "", getString(R.string.please_wait), true);
                            }
                        });

                        Call<RetroResponse<PostDTO>> request = PostManager.api(AskWriteActivity.this).insertPaidAskPost(requestMap);
                        request.enqueue(new RetryableCallback<RetroResponse<PostDTO>>(request, AskWriteActivity.this) {

                            @Override public void onFinalResponse(Call<RetroResponse<PostDTO>> call, Response<RetroResponse<PostDTO>> response) {
                                // This local shadows the field; it is the post the server created,
                                // and UploadTask uses its id for the image upload.
                                PostDTO post = response.body().getResult();

                                // isShown is true only when writeImg and all its ancestors are
                                // visible. isUpload is set before the task starts so that back and
                                // send are ignored during the upload.
                                if (writeImg.isShown()) {
                                    isUpload = true;
                                    new UploadTask().execute(isCamera, post);
                                } else {

                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }

                                    // Without images, the screen ends here and passes the mode
                                    // chosen for this question.
                                    Intent intent = new Intent();
                                    intent.putExtra("isOpen", isOpen);
                                    setResult(REQ_WRITE_COMPLETE, intent);
                                    finish();
                                }
                            }

                            // After retries fail, resets isUpload and removes the dialog so the
                            // user can press send again.
                            @Override public void onFinalFailure(Call<RetroResponse<PostDTO>> call, Throwable t) {
                                super.onFinalFailure(call, t);

                                isUpload = false;

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }

                            // Shows the server's message only when it is non-empty, then restores
                            // the same state as a final failure.
                            @Override public void onAKFailure(AKException exception) {
                                if (exception != null && StringUtil.notEmpty(exception.getMessage())) {
                                    AKToast.show(exception.getMessage());
                                }

                                isUpload = false;

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }

                            @Override public void onLoadComplete() {
                                super.onLoadComplete();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * For the camera on SDK above 20, creates a file and passes its URI as EXTRA_OUTPUT so the
     * camera writes into it. If the file cannot be created, a toast is shown and no camera is
     * started. On older SDKs no output is given, and the image URI is read from the result intent.
     * Otherwise it opens AlbumActivity with albumType 2.
     */
    private void choiceImage() {
        if (isCamera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT > 20) {
                try {
                    photoFile = AKFile.creatImageFile();
                } catch (IOException e) {
                    photoFile = null;
                    AKToast.show(getString(R.string.cameraErrorMsg));
                }

                if (photoFile != null) {
                    cameraUri = AKFile.getTempUri(this, photoFile);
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
            startActivityForResult(intent, REQ_MOVE_ALBUM);
        }
    }

    /**
     * Open mode loads the owner's profile image, circle-cropped with a placeholder, or the default
     * image when the path is empty, and shows the owner's name. Closed mode shows the default
     * image and the closed labels.
     */
    private void settingAnonymous() {
        if (isOpen) {
            if (StringUtil.notEmpty(owner.getProfileImagePath())) {
                Glide.with(AskWriteActivity.this)
                     .load(AKApplication.getImageUrl(owner.getProfileImagePath()))
                     .apply(new RequestOptions().placeholder(R.drawable.default_profile_img)
                                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                                .circleCrop())
                     .into(profileImg);
            } else {
                Glide.with(AskWriteActivity.this).load(R.drawable.default_profile_img).into(profileImg);
            }

            askSetTxt.setText(getString(R.string.askSettingOpenTxt));
            name.setText(owner.getName());
        } else {
            askSetTxt.setText(getString(R.string.askSettingCloseTxt));
            Glide.with(AskWriteActivity.this).load(R.drawable.default_profile_img).into(profileImg);
            name.setText(getString(R.string.qnaAskCloseTxt));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When CameraUtil.isRequestPermission reports true, only the warning is shown. Otherwise
        // the pending pick continues with the source chosen earlier through isCamera.
        if (CameraUtil.isRequestPermission(requestCode, permissions, grantResults)) {
            AKToast.show(this, getString(R.string.permissionWarningTxt));
        } else {
            choiceImage();
        }
    }

    /**
     * Each request code is checked in its own if block, so exactly one block reacts to a given
     * return.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CameraUtil.ACTION_CAMERA) {
            // On success, cameraUri first becomes the file URI so the preview below can use it at
            // once. The media scan then replaces it asynchronously with the URI the scanner
            // returns. On cancel, the empty camera file is deleted and the selection is cleared.
            if (Build.VERSION.SDK_INT > 20) {

                if (resultCode == RESULT_OK) {
                    Util.refreshGallery(this, photoFile);
                    cameraUri = photoFile != null ? Uri.fromFile(photoFile) : null;

                    if (photoFile != null) {
                        // Galleryに登録
                        MediaScannerConnection.scanFile(this, new String[]{photoFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override public void onScanCompleted(String path, Uri uri) {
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
                // On older SDKs the camera returns its image location as the result intent's data
                // string; without one, cameraUri keeps its earlier value.
                if (data != null && data.getDataString() != null) {
                    cameraUri = Uri.parse(data.getDataString());
                }
            }

            // A camera image clears any album checks in AlbumDataManager, and writeImg shows just
            // that image.
            if (cameraUri != null) {
                writeImg.setVisibility(View.VISIBLE);
                writeImg.setCameraUI(cameraUri);
                AlbumDataManager.clearChecked();
            } else {
                writeImg.setVisibility(View.GONE);
            }
        }

        if (requestCode == REQ_MOVE_ALBUM) {
            // Wraps each checked album image in an EditImageModel with image type 100, in
            // selection order, for writeImg to display.
            if (resultCode == AlbumActivity.ALBUM_SELECT_OK) {
                writeImg.setVisibility(View.VISIBLE);

                List<ImageManagerModel> imageModels = AlbumDataManager.getSyncCheckedList();
                List<EditImageModel> editImageModels = new ArrayList<>();

                for (ImageManagerModel model : imageModels) {
                    EditImageModel editModel = new EditImageModel();
                    editModel.setModel(model);
                    editModel.setImageType(100);
                    editImageModels.add(editModel);
                }

                writeImg.setImageSetting(editImageModels);
            } else {
                writeImg.setVisibility(View.GONE);
                cameraUri = null;
                AlbumDataManager.removeAlbumList();

                if (photoFile != null && photoFile.isFile()) {
                    photoFile.delete();
                }
            }
        }

        if (requestCode == REQ_ASK_WRITE_SETTING) {
            // Only result code 29814 with data is handled. isStore opens the charge screen;
            // otherwise the chosen amount is read from "data", and 0 or absent hides the label and
            // returns the question to the free types.
            if (resultCode == 29814 && data != null) {
                boolean isStore = data.getBooleanExtra("isStore", false);

                if (isStore) {
                    Intent intent = new Intent(this, MacaronChargeActivity.class);
                    startActivityForResult(intent, REQ_MOVE_STORE);
                } else {
                    useMacaron = data.getLongExtra("data", 0L);

                    if (useMacaron != null && useMacaron > 0) {
                        useMacaronTxt.setVisibility(View.VISIBLE);
                        useMacaronTxt.setText(getString(R.string.askMacaronUseTxt, String.valueOf(useMacaron)));
                    } else {
                        useMacaronTxt.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Runs on any result code. The preview is rebuilt from whatever is still checked after
        // editing and hidden when nothing is.
        if (requestCode == REQ_PHOTO_EDIT) {
            List<ImageManagerModel> imageModels = AlbumDataManager.getSyncCheckedList();
            if (CollectionUtil.notEmpty(imageModels)) {
                writeImg.setVisibility(View.VISIBLE);
                List<EditImageModel> editImageModels = new ArrayList<>();

                for (ImageManagerModel model : imageModels) {
                    EditImageModel editModel = new EditImageModel();
                    editModel.setModel(model);
                    editModel.setImageType(100);
                    editImageModels.add(editModel);
                }
                writeImg.setImageSetting(editImageModels);
            } else {
                writeImg.setVisibility(View.GONE);
            }
        }

        if (requestCode == REQ_MOVE_STORE) {
            // Reloads the owner from AKApplication after the charge screen, so later uses read the
            // current member object.
            owner = AKApplication.getCurrentMember();
        }
    }

    /**
     * The name is photoFile's name, or the URI's last path segment when photoFile is null, plus
     * the extension taken from the URI's path.
     */
    private String getUploadImgName(Uri uri) {
        // The path is resolved from the URI string by IOUtil, and the extension comes from that
        // path. With photoFile null, a URI whose last segment is "1234" and whose path ends in
        // ".jpg" gives "1234.jpg".
        String path = IOUtil.getImagePathFromUri(uri.toString());
        String extension = ImageUtil.getExtension(path);
        String baseName = photoFile != null ? photoFile.getName() : uri.getLastPathSegment();
        return  baseName + "." + extension;
    }

    @Override public void onBackPressed() {
        // While images upload, back does nothing. Otherwise the screen closes and the album
        // selection and camera file are discarded.
        if (!isUpload) {
            super.onBackPressed();

            AlbumDataManager.clearAllData();

            if (photoFile != null && photoFile.isFile()) {
                photoFile.delete();
            }
        }
    }

    /**
     * writeImg reports action 59 for an image. Its EditImageVO, or null for any other model, goes
     * to PhotoEditActivity, which returns under REQ_PHOTO_EDIT.
     */
    @Override
    public void onClick(CoreModel object, int action) {
        switch (action) {
            case 59:
                EditImageVO vo = null;
                if (object != null && object instanceof EditImageVO) {
                    vo = (EditImageVO) object;
                }

                Intent intent= new Intent(this, PhotoEditActivity.class);
                intent.putExtra("vo", vo);
                startActivityForResult(intent, REQ_PHOTO_EDIT);
                break;
        }
    }

    /**
     * Popup clicks are not used on this screen.
     */
    @Override
    public void onClickPopup(CoreModel object, int action, View view) { }

    /**
     * Uploads the attached images for the post that was just created. onPreExecute swaps the
     * insert dialog for a horizontal progress dialog. doInBackground builds the multipart parts
     * and enqueues the upload, whose callbacks finish the activity. onProgressUpdate advances the
     * counter shown in the dialog.
     */
    class UploadTask extends AsyncTask<Object, Integer, Void> implements UploadCallbacks {
        boolean isCamera;
        PostDTO post;
        private ProgressDialog dialog;
        private List<ImageManagerModel> imageList;
        /**
         * Number of images already sent, shown as the first number of the progress message.
         */
        private int upLoadCount = 0;

        @Override
        protected void onPreExecute() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Takes the checked album list once, here on the UI thread. Its size is the total in
            // the message and bounds upLoadCount.
            imageList = AlbumDataManager.getSyncCheckedList();
            dialog = new ProgressDialog(AskWriteActivity.this);

            if (CollectionUtil.notEmpty(imageList)) {
                dialog.setMessage(getString(R.string.imgUploadLoadingTxt, String.valueOf(upLoadCount), String.valueOf(imageList.size())));
            } else {
                // A camera upload has no album list, so the total shown is 1.
                dialog.setMessage(getString(R.string.imgUploadLoadingTxt, String.valueOf(upLoadCount), String.valueOf(1)));
            }

            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.show();
        }

        @Override protected Void doInBackground(Object... objects) {
            // Arguments arrive in the order given to execute: the camera flag, then the created
            // post.
            this.isCamera = (boolean) objects[0];
            this.post = (PostDTO) objects[1];

            try {
                List<MultipartBody.Part> parts = new ArrayList<>();

                // Reads the rotated image from cameraUri, loads its bytes fully into memory, and
                // sends them as the single "image" field, with this task receiving progress.
                if (isCamera) {
                    upLoadCount = 0;

                    InputStream inputStream = ImageUtil.getRotatedBitmapInputStreamFromUri(cameraUri.toString(), AskWriteActivity.this);
                    StreamProgressRequestBody fileBody = new StreamProgressRequestBody(IOUtils.toByteArray(inputStream), this);

                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", getUploadImgName(cameraUri), fileBody);
                    parts.add(filePart);

                    if (inputStream != null) {
                        inputStream.close();
                    }
                } else {
                    upLoadCount = 0;

                    // Each album image gets a zero-padded field name: index 3 becomes
                    // "imageList_03" and index 12 becomes "imageList_12".
                    if (CollectionUtil.notEmpty(imageList)) {
                        for (int i=0; i<imageList.size(); i++) {
                            ImageManagerModel model = imageList.get(i);
                            InputStream inputStream = ImageUtil.getRotatedBitmapInputStreamFromUri(model.getUri(), AskWriteActivity.this);
                            // Pointing photoFile at this image makes getUploadImgName use its file
                            // name as the base name.
                            photoFile = new File(model.getUri());
                            StreamProgressRequestBody fileBody = new StreamProgressRequestBody(IOUtils.toByteArray(inputStream), this);
                            MultipartBody.Part filePart = MultipartBody.Part.createFormData(String.format("imageList_%02d", i), getUploadImgName(Uri.parse(model.getUri())), fileBody);
                            parts.add(filePart);

                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                }

                // enqueue returns at once, so doInBackground ends before the upload does.
                // Completion is handled in these callbacks, not in onPostExecute.
                Call<RetroResponse<List<ImageDTO>>> request = PostManager.api(AskWriteActivity.this).uploadAskImage(parts, post.getId());
                request.enqueue(new RetryableCallback<RetroResponse<List<ImageDTO>>>(request, AskWriteActivity.this) {
                    // On success, drops the camera URI, album selection and photoFile, then
                    // returns the open mode and closes the screen.
                    @Override public void onFinalResponse(Call<RetroResponse<List<ImageDTO>>> call, Response<RetroResponse<List<ImageDTO>>> response) {
                        cameraUri = null;
                        AlbumDataManager.clearAllData();

                        if (photoFile != null && photoFile.isFile()) {
                            photoFile.delete();
                        }

                        Intent intent = new Intent();
                        intent.putExtra("isOpen", isOpen);
                        setResult(REQ_WRITE_COMPLETE, intent);
                        finish();
                    }

                    @Override public void onAKFailure(AKException exception) {
                        if (exception != null) {
                            AKToast.show(exception.getMessage());
                        }
                    }

                    // Resets isUpload and removes the progress dialog.
                    @Override public void onLoadComplete() {
                        isUpload = false;

                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

                isUpload = false;

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("isOpen", isOpen);
                        setResult(REQ_WRITE_COMPLETE, intent);
                        finish();
                    }
                });
            }

            return null;
        }

        /**
         * Only album uploads update the dialog. Each time the progress reaches 100, the counter
         * moves up, never past the list size: with 3 images, the first completion shows 1 of 3.
         */
        @Override public void onProgressUpdate(int percentage) {
            if (CollectionUtil.notEmpty(imageList) && dialog != null) {
                dialog.setMessage(getString(R.string.imgUploadLoadingTxt, String.valueOf(upLoadCount), String.valueOf(imageList.size())));
                dialog.setProgress(percentage);

                if (dialog.getProgress() >= 100) {
                    if (upLoadCount < imageList.size()) {
                        upLoadCount += 1;
                    }
                }
            }
        }

        /**
         * The remaining UploadCallbacks methods are left empty; results and errors are handled by
         * the RetryableCallback above.
         */
        @Override public void onAKError(AKException exception) { }

        @Override public void onFinish(List<ImageDTO> images) { }

        @Override public void onRemove() { }

        @Override public void onFinalError(Throwable t) { }

    }
}
