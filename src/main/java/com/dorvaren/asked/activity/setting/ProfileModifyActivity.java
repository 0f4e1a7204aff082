/*
 * Screen where the signed-in member edits their name and email, changes or removes the profile
 * image, and opens the mention and password screens. setWidget binds the views, fills them from
 * the cached member through initUI, attaches listeners, then refetches the member and fills them
 * again. The save button is enabled only while checkSaveValidation sees both fields filled and one
 * differing from owner; the save click and the back-confirmation dialog both go through
 * setModifyProfile. A new image goes from the CameraUtil bottom sheet to pick or camera, then
 * crop, then upload, and onFinish passes the uploaded id to setModifyProfile. progressDialog is
 * shown before a save and dismissed when the request completes or is skipped.
 */
package com.dorvaren.asked.activity.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.listener.UploadCallbacks;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CameraUtil;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKNavigationView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileModifyActivity extends AKBaseActivity implements UploadCallbacks{
    private AKNavigationView navigation;
    private View scrollArea;
    private ImageView profileImg;
    private View imgModifyBtn;
    private TextView idTxt, addrTxt, mention;
    private EditText inputName, inputEmail;
    private MaterialRippleLayout changePwBtn, mentionBtn;
    /**
     * Member being edited. It starts as AKApplication's current member and is replaced by each
     * server result; checkSaveValidation, setModifyProfile and onRemove all read its fields.
     */
    private MemberDTO owner;
    /**
     * Blocking dialog created before a save. Each path that dismisses it also sets it to null, so
     * later isShowing checks are skipped.
     */
    private ProgressDialog progressDialog;

    /**
     * Request code for the unsaved-changes dialog started in onBackPressed and matched in
     * onActivityResult.
     */
    private final int REQ_PROFILE_MODIFY_CHECK = 39185;
    /**
     * Request code for MentionModifyActivity; its result makes this screen reload owner from the
     * application cache.
     */
    private final int REQ_PROFILE_MENTION_MODIFY = 10387;

    /**
     * After the base setup, records a screen view on the analytics tracker inherited from the base
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GA
        tracker.setScreenName("프로필 수정");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * No intent extras are read; all data comes from the current member held by AKApplication.
     */
    @Override
    protected void setData(Intent extras) {

    }

    /**
     * Order matters: owner must be read before initUI, and the save button is disabled before any
     * listener can enable it.
     */
    @Override
    protected void setWidget() {
        setContentView(R.layout.profile_modify_activity);
        owner = AKApplication.getCurrentMember();
        navigation = setView(navigation, R.id.navigation);
        scrollArea = setView(scrollArea, R.id.scrollArea);
        profileImg = setView(profileImg, R.id.profileImg);
        imgModifyBtn = setView(imgModifyBtn, R.id.imgModifyBtn);
        idTxt = setView(idTxt, R.id.idTxt);
        addrTxt = setView(addrTxt, R.id.addrTxt);
        inputName = setView(inputName, R.id.inputName);
        mentionBtn = setView(mentionBtn, R.id.mentionBtn);
        mention = setView(mention, R.id.mention);
        inputEmail = setView(inputEmail, R.id.inputEmail);
        changePwBtn = setView(changePwBtn, R.id.changePwBtn);

        navigation.setTitleTxtColor("#000000");
        navigation.setSaveBtnEnable(false);

        // initUI runs before setEvent, so filling the fields here does not reach the text watchers
        // and save stays disabled on open.
        initUI();
        setEvent();
        // The server fetch runs last. When it answers, initUI sets the texts again with the
        // watchers attached, so the save button state is recomputed then.
        setMemberDate();
    }

    private void setEvent() {
        navigation.setOnBackClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });

        // Hides the keyboard, shows the blocking dialog, then saves with imageId -1. That means no
        // new image, so a request goes out only if checkSaveValidation passes; false keeps the
        // screen open afterwards.
        navigation.setOnSaveClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                if(SoftKeyManager.isShowSoftKeyboard(getWindow().getDecorView())){
                    SoftKeyManager.hideSoftKey(ProfileModifyActivity.this);
                }
                // Click callbacks run on the UI thread, so runOnUiThread runs this at once and the
                // dialog exists before setModifyProfile, which may dismiss it straight away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = ProgressDialog.show(ProfileModifyActivity.this, "", getString(R.string.please_wait), true);
                    }
                });
                setModifyProfile(-1l, false);
            }
        });

        // Hides the keyboard for the name or email field when the scroll area is touched.
        // Returning false lets the touch still reach the scroll view.
        scrollArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputName.isFocusable()){
                    imm.hideSoftInputFromWindow(inputName.getWindowToken(), 0);
                }else if(inputEmail.isFocusable()){
                    imm.hideSoftInputFromWindow(inputEmail.getWindowToken(), 0);
                }
                return false;
            }
        });

        imgModifyBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                CameraUtil.showBottomSheet(ProfileModifyActivity.this, ProfileModifyActivity.this);
            }
        });

        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Save is enabled only if this field is non-blank after trimming, the email field
                // is non-empty and checkSaveValidation passes. A name of three spaces trims to
                // length 0, so save is disabled.
                if(charSequence.toString().trim().length() > 0 && StringUtil.notEmpty(inputEmail.getText().toString())){
                    if(checkSaveValidation())
                        navigation.setSaveBtnEnable(true);
                    else
                        navigation.setSaveBtnEnable(false);
                }else{
                    navigation.setSaveBtnEnable(false);
                }

                // Caps the name at 30 characters. Pasting 35 characters sets the text to the first
                // 30, which fires onTextChanged again with length 30, so the toast shows once; the
                // cursor is moved to the end.
                if (charSequence.length() > 0) {
                    if (charSequence.length() > 30) {
                        inputName.setText(charSequence.toString().substring(0, 30));
                        inputName.setSelection(30);
                        AKToast.show(getString(R.string.nameInputMaxLengthWarningTxt));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        // When the name loses focus and StringUtil.isValidEmoji reports a match, a warning is
        // shown and focus is given back to the field. The request is posted 200 ms later, so it
        // runs after this focus change has finished.
        inputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    if(StringUtil.isValidEmoji(inputName.getText().toString())){
                        AKToast.show(getString(R.string.nameInputFormWarningTxt));
                        UIHandler.postUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputName.requestFocus();
                            }
                        }, 200);

                    }
                }
            }
        });
        // The Done action hides the keyboard and is consumed; other actions return false and keep
        // their default handling.
        inputName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    SoftKeyManager.hideSoftKey(inputName);
                    handled = true;
                }
                return handled;
            }
        });
        // Mirrors the name watcher for email, with no length cap.
        inputEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(charSequence.toString().trim().length() > 0 && StringUtil.notEmpty(inputName.getText().toString())){
                    if(checkSaveValidation())
                        navigation.setSaveBtnEnable(true);
                    else
                        navigation.setSaveBtnEnable(false);
                }else{
                    navigation.setSaveBtnEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        inputEmail.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    SoftKeyManager.hideSoftKey(inputEmail);
                    handled = true;
                }
                return handled;
            }
        });
        // The mention is edited on its own screen; a result of 11 there makes onActivityResult
        // reload owner and refresh the views.
        mentionBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(ProfileModifyActivity.this, MentionModifyActivity.class);
                startActivityForResult(intent, REQ_PROFILE_MENTION_MODIFY);
            }
        });
        // The password change returns no result to this screen.
        changePwBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(ProfileModifyActivity.this, ChangePwActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the views from owner. The image is loaded, circle-cropped, only when a path is set.
     * Mention and email are set only when non-empty, so an empty value leaves the text already in
     * the view. Called again after every refresh of owner.
     */
    private void initUI() {
        if(owner != null){
            if(StringUtil.notEmpty(owner.getProfileImagePath())){
                Glide.with(this)
                        .load(AKApplication.getImageUrl(owner.getProfileImagePath()))
                        .apply(new RequestOptions().circleCrop())
                        .into(profileImg);
            }
            idTxt.setText(owner.getSigninId());
            addrTxt.setText(getString(R.string.shareUrlTxt, owner.getSigninId()));
            inputName.setText(owner.getName());
            if(StringUtil.notEmpty(owner.getMention()))
                mention.setText(owner.getMention());
            if(StringUtil.notEmpty(owner.getEmail()))
                inputEmail.setText(owner.getEmail());
        }
    }

    /**
     * Fetches the member by owner's id, passed for both arguments. A non-null result replaces
     * owner and the application cache and refreshes the views; a null result keeps the cached
     * values.
     */
    private void setMemberDate() {
        Call<RetroResponse<MemberDTO>> request = MemberManager.api(this).getMember(owner.getId(), owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                MemberDTO result = response.body().getResult();
                if(result != null){
                    owner = result;
                    AKApplication.setCurrentMember(owner);
                    initUI();
                }
            }
        });
    }

    private boolean checkSaveValidation() {
        String name = inputName.getText().toString();
        String email = inputEmail.getText().toString();
        return StringUtil.notEmpty(name)
                && StringUtil.notEmpty(email)
                && (!owner.getName().equals(name)
                || !email.equals(owner.getEmail()));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // picked image
        if(requestCode == CameraUtil.REQ_CODE_SELECT_IMAGE){
            if(data == null)
                return;
            CropImage.activity(data.getData())
                    .setCropMenuCropButtonTitle(getString(R.string.btn_cut))
                    .setAllowFlipping(false)
                    .start(this);
        }
        // taken photo
        if (requestCode == CameraUtil.ACTION_CAMERA) {
            // On API levels above 20 the camera writes to CameraUtil's photo file. After a gallery
            // refresh the file is scanned, and the cropper starts with the uri reported by the
            // scan callback. Older levels take the uri from the returned intent.
            if (Build.VERSION.SDK_INT > 20) {
                if (resultCode == RESULT_OK) {
                    CameraUtil.refreshGallery(this);
                    File photoFile = CameraUtil.getPhotoFile();
                    if (photoFile != null) {
                        MediaScannerConnection.scanFile(this, new String[]{photoFile.getAbsolutePath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        CropImage.activity(uri)
                                                .setCropMenuCropButtonTitle(getString(R.string.btn_cut))
                                                .setAllowFlipping(false)
                                                .start(ProfileModifyActivity.this);
                                    }
                                });
                    }
                }
            } else {
                if (data != null && data.getData() != null) {
                    CropImage.activity(data.getData())
                            .setCropMenuCropButtonTitle(getString(R.string.btn_cut))
                            .setAllowFlipping(false)
                            .start(this);
                }
            }
        }

        // Crop result: the cropped file replaces CameraUtil's photo file and is uploaded under the
        // sign-in id. The upload reports back to this activity through the UploadCallbacks methods
        // below.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                CameraUtil.setPhotoFile(new File(resultUri.getPath()));
                if(owner != null)
                    CameraUtil.uploadImage(this, owner.getSigninId(), true, this);
            }
        }

        // Result of the unsaved-changes dialog. The code matched here saves with isBackCheck true,
        // so the screen finishes on success; any other result finishes without saving.
        if(requestCode == REQ_PROFILE_MODIFY_CHECK){
            // confirmed in the dialog
            if(resultCode == 29814){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = ProgressDialog.show(ProfileModifyActivity.this, "", getString(R.string.please_wait), true);
                    }
                });
                setModifyProfile(-1l, true);
            }else{
                finish();
            }
        }

        // The mention screen stores the updated member in AKApplication, so owner is read back
        // from there rather than from the intent.
        if(requestCode == REQ_PROFILE_MENTION_MODIFY){
            if(resultCode == 11){
                owner = AKApplication.getCurrentMember();
                initUI();
            }
        }
    }

    /**
     * Opens the confirmation dialog only when there are unsaved edits. Its text and button labels
     * are passed as extras, and its answer comes back under REQ_PROFILE_MODIFY_CHECK.
     */
    @Override
    public void onBackPressed() {
        if(checkSaveValidation()){
            Intent intent = new Intent(this, AKDialogActivity.class);
            intent.putExtra("txtContent", getString(R.string.profileModifyCheckTxt));
            intent.putExtra("btnNegative", getString(R.string.btnCancel));
            intent.putExtra("btnPositive", getString(R.string.btnConfirm));
            startActivityForResult(intent, REQ_PROFILE_MODIFY_CHECK);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Upload progress is not shown.
     */
    @Override
    public void onProgressUpdate(int percentage) {

    }

    /**
     * Upload errors are shown as a toast only when they carry a message.
     */
    @Override
    public void onAKError(AKException e) {
        if(e != null && StringUtil.notEmpty(e.getMessage())){
            AKToast.show(e.getMessage());
        }
    }

    /**
     * Final upload failures are ignored.
     */
    @Override
    public void onFinalError(Throwable t) {

    }

    /**
     * Only the first uploaded image's id is used. Passing it to setModifyProfile sends the request
     * even when the name and email are unchanged, and any text edits are saved with it.
     */
    @Override
    public void onFinish(List<ImageDTO> images) {
        if(images != null){
            Long imageId = images.get(0).getId();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("프로필 수정")
                    .setAction("프로필 이미지 변경")
                    .build());
            setModifyProfile(imageId, false);
        }
    }

    /**
     * Removes the profile image on the server. On a true result the default image is shown, the
     * path and image URL on owner are cleared, the cache is updated and the caller's result is set
     * to 11. Failure messages are shown as toasts.
     */
    @Override
    public void onRemove() {
        CameraUtil.dismissBottomSheet();
        Call<RetroResponse<Boolean>> request = MemberManager.api(this).removeProfileImage(owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                Boolean result = response.body().getResult();
                if(result){
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("프로필 수정")
                            .setAction("프로필 이미지 삭제")
                            .build());
                    Glide.with(ProfileModifyActivity.this)
                            .load(R.drawable.default_profile_img)
                            .into(profileImg);
                    owner.setProfileImagePath("");
                    if(owner.getImageDTO() != null && StringUtil.notEmpty(owner.getImageDTO().getImageURL()))
                        owner.getImageDTO().setImageURL("");
                    AKApplication.setCurrentMember(owner);
                    notifyMemberChanged(11);
                }
            }

            @Override
            public void onAKFailure(AKException t) {
                if(t != null && StringUtil.notEmpty(t.getMessage())){
                    AKToast.show(t.getMessage());
                }
            }
        });
    }

    /**
     * If CameraUtil.isRequestPermission returns true, a permission warning is shown; otherwise the
     * image bottom sheet is opened again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(CameraUtil.isRequestPermission(requestCode, permissions, grantResults))
            AKToast.show(this, getString(R.string.permissionWarningTxt));
        else
            CameraUtil.showBottomSheet(this, this);
    }

    /**
     * Sends a modify request when the text edits pass validation or imageId is positive. A name
     * matching isValidEmoji is rejected with a toast and the dialog is dismissed. The map always
     * carries id and name (owner's name if the field is empty), email only when changed, and
     * imageId only when positive. Example: an email-only edit with imageId -1 sends {id, name,
     * email}.
     */
    private void setModifyProfile(Long imageId, final boolean isBackCheck){
        String name = inputName.getText().toString();
        String email = inputEmail.getText().toString();
        // Callers pass -1 when there is no new image, so only the validation result decides.
        if(checkSaveValidation() || imageId > 0){
            if(StringUtil.isValidEmoji(inputName.getText().toString())){
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                AKToast.show(getString(R.string.nameInputFormWarningTxt));
            }else{
                Map<String, Object> requestMap = new HashMap<>();
                requestMap.put("id", owner.getId());
                if(StringUtil.notEmpty(name))
                    requestMap.put("name", name);
                else
                    requestMap.put("name", owner.getName());

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("프로필 수정")
                        .setAction("저장 > 기본 데이터 수정")
                        .build());

                // An unchanged email is left out of the request.
                if(StringUtil.notEmpty(email) && !email.equals(owner.getEmail()))
                    requestMap.put("email", email);
                // Upload ids are expected to be positive; -1 from the save and back paths never
                // adds imageId.
                if(imageId > 0)
                    requestMap.put("imageId", imageId);
                Call<RetroResponse<MemberDTO>> request = MemberManager.api(this).modifyMember(requestMap);
                request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                        // On success, owner, the cache, the views and the caller's result are all
                        // updated before the toast; with isBackCheck the screen then closes.
                        MemberDTO result = response.body().getResult();
                        if(result != null){
                            owner = result;
                            AKApplication.setCurrentMember(owner);
                            initUI();
                            notifyMemberChanged(11);
                            // The completion toast is posted through UIHandler to the UI thread.
                            UIHandler.postUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AKToast.show(getString(R.string.profileModifyCompleteMsg));
                                }
                            });
                            if(isBackCheck)
                                finish();
                        }
                    }

                    @Override
                    public void onAKFailure(AKException t) {
                        if(t != null && StringUtil.notEmpty(t.getMessage())){
                            AKToast.show(t.getMessage());
                        }
                    }

                    // The dialog is dismissed here on completion, so it closes on failures too.
                    @Override
                    public void onLoadComplete() {
                        super.onLoadComplete();
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }
        }else{
            // Nothing to send: the result is still set to 11 and the dialog is dismissed, so a
            // save click with no edits clears the spinner.
            notifyMemberChanged(11);
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Dismisses the image bottom sheet whenever the screen pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        CameraUtil.dismissBottomSheet();
    }

    /**
     * Sets the activity result read by the screen that opened this one; every caller here passes
     * 11.
     */
    public void notifyMemberChanged(int resultCode){
        setResult(resultCode);
    }

}
