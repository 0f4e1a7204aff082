/*
 * Collects the display name and an optional profile picture after the password step. Both are
 * stored in the member shared through AKApplication before SignupEmailActivity is started with the
 * isAccount and isFacebook flags. The name field enables the next button once it holds non-blank
 * text, and it is cut to 30 characters. A picture goes through CameraUtil's bottom sheet, then the
 * gallery or the camera, then the CropImage cropper. CameraUtil uploads the cropped file and
 * reports back through the UploadCallbacks methods implemented here: onFinish stores the image on
 * the member and onRemove clears it. The bottom sheet is dismissed whenever the screen pauses.
 */
package com.dorvaren.asked.activity.signup;

import android.animation.Animator;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.listener.UploadCallbacks;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CameraUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.List;

public class SignupNameActivity extends AKBaseActivity implements UploadCallbacks {
    private View backBtn;
    private MaterialRippleLayout nextBtn;
    private View profileArea;
    private ImageView profileImg;
    private View profileAdd;
    private EditText inputName;
    private TextView warningTxt;

    /**
     * This holds the first image from the most recent successful upload, set in onFinish.
     */
    private ImageDTO imageDTO;

    private boolean isAccount = false;
    private boolean isFacebook = false;

    @Override
    protected void setData(Intent data) {
        if (data != null) {
            // These flags only pass through this screen on their way to the email step.
            isAccount = data.getBooleanExtra("isAccount", false);
            isFacebook = data.getBooleanExtra("isFacebook", false);
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.signup_name_activity);

        backBtn = setView(backBtn, R.id.backBtn);
        nextBtn = setView(nextBtn, R.id.nextBtn);
        profileArea = setView(profileArea, R.id.profileArea);
        profileImg = setView(profileImg, R.id.profileImg);
        profileAdd = setView(profileAdd, R.id.profileAdd);
        inputName = setView(inputName, R.id.inputName);
        warningTxt = setView(warningTxt, R.id.warningTxt);

        // The button stays disabled until the name watcher sees non-blank text.
        nextBtn.setEnabled(false);

        // 임시저장
        MemberDTO owner = AKApplication.getCurrentMember();
        // A profile image path already stored on the shared member is loaded again,
        // circle-cropped, whenever this screen is built.
        if (owner != null && StringUtil.notEmpty(owner.getProfileImagePath())) {
            Glide.with(this).load(AKApplication.getImageUrl(owner.getProfileImagePath()))
                    .apply(new RequestOptions().circleCrop()).into(profileImg);
        }

        setEvent();
    }

    private void setEvent() {
        backBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // This only closes the step, and the member data collected so far stays in
                // AKApplication.
                finish();
            }
        });
        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-blank text enables the button, while spaces alone keep it disabled.
                if (s.toString().trim().length() > 0) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
                if (s.length() > 0) {
                    // Longer input is cut to its first 30 characters and the cursor moves to the
                    // end. The setText call fires this watcher again with the 30-character text,
                    // which then skips this branch. For example, pasting 35 characters keeps
                    // characters 1 to 30.
                    if (s.length() > 30) {
                        inputName.setText(s.toString().substring(0, 30));
                        inputName.setSelection(30);
                    }
                }
                // Any edit hides a warning that was shown after a rejected tap.
                if (warningTxt.isShown()) warningTxt.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nextBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // The name is stored exactly as typed, without trimming.
                String name = inputName.getText().toString();

                // When StringUtil.isValidEmoji returns true the name is rejected: the warning
                // swings into view and nothing is stored or started.
                if (StringUtil.isValidEmoji(name)) {
                    YoYo.with(Techniques.Swing).duration(1000).onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            warningTxt.setVisibility(View.VISIBLE);
                        }
                    }).playOn(warningTxt);
                } else {
                    // 회원 정보 처리
                    MemberDTO owner = AKApplication.getCurrentMember();

                    // Without a current member the tap does nothing, so this step relies on the ID
                    // step having created one.
                    if (owner != null) {
                        owner.setName(name);
                        AKApplication.setCurrentMember(owner);
                        Intent accountIntent = new Intent(SignupNameActivity.this, SignupEmailActivity.class);
                        accountIntent.putExtra("isAccount", isAccount);
                        accountIntent.putExtra("isFacebook", isFacebook);
                        startActivity(accountIntent);
                    }
                }
            }
        });
        profileAdd.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // This activity is both the host of the sheet and the UploadCallbacks receiver for
                // any later upload.
                CameraUtil.showBottomSheet(SignupNameActivity.this, SignupNameActivity.this);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 갤러리에서 사진 선택
        if (requestCode == CameraUtil.REQ_CODE_SELECT_IMAGE) {
            // A gallery pick without data starts no crop.
            if (data == null) return;
            CropImage.activity(data.getData())
                    .setCropMenuCropButtonTitle(getString(R.string.btn_cut))
                    .setAllowFlipping(false)
                    .start(this);
        }

        // 카메라로 사진 선택 하면 카메라에 delivery
        if (requestCode == CameraUtil.ACTION_CAMERA) {
            // From API 21 up, the photo is taken from CameraUtil's file rather than from the
            // result intent. The media scan must finish first, and the cropper is started in the
            // scan callback with the Uri that the scan returns.
            if (Build.VERSION.SDK_INT > 20) {
                if (resultCode == RESULT_OK) {
                    CameraUtil.refreshGallery(this);

                    File tempFile = CameraUtil.getPhotoFile();
                    // Without a recorded photo file there is nothing to scan or crop.
                    if (tempFile == null) return;
                    MediaScannerConnection.scanFile(this, new String[]{tempFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            CropImage.activity(uri)
                                    .setCropMenuCropButtonTitle(getString(R.string.btn_cut))
                                    .setAllowFlipping(false)
                                    .start(SignupNameActivity.this);
                        }
                    });
                }
            } else {
                // On older versions the camera result must carry the image Uri in its intent;
                // otherwise nothing is cropped.
                if (data == null) return;
                if (data.getData() == null) return;
                CropImage.activity(data.getData())
                        .setCropMenuCropButtonTitle(getString(R.string.btn_cut))
                        .setAllowFlipping(false)
                        .start(this);
            }
        }
        // 크롭 결과 처리
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The result is read before resultCode is checked, but it is used only when the crop
            // succeeded.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                File createdFile = new File(resultUri.getPath());

                // The cropped file is recorded in CameraUtil before the upload is started.
                CameraUtil.setPhotoFile(createdFile);
                MemberDTO owner = AKApplication.getCurrentMember();
                if (owner == null) return;
                // The upload is keyed by the sign-in ID stored in the first step, and its outcome
                // arrives in onFinish or the error callbacks.
                CameraUtil.uploadImage(SignupNameActivity.this, owner.getSigninId(), false, SignupNameActivity.this);
            }
        }
    }

    @Override
    public void onProgressUpdate(int percentage) {

    }

    @Override
    public void onAKError(AKException e) {

    }

    @Override
    public void onFinalError(Throwable t) {

    }

    @Override
    public void onFinish(final List<ImageDTO> imageDTOList) {
        // Only the first uploaded image is used, so the list must hold at least one element. The
        // Glide load is posted through UIHandler.
        UIHandler.postUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(SignupNameActivity.this).load(AKApplication.getImageUrl(imageDTOList.get(0).getImageURL()))
                        .apply(new RequestOptions().circleCrop()).into(profileImg);
            }
        });

        imageDTO = imageDTOList.get(0);

        // The member gets both the ImageDTO and its URL as the profile path. setWidget reads that
        // path to show the picture again.
        MemberDTO owner = AKApplication.getCurrentMember();
        if (imageDTO != null) {
            owner.setImageDTO(imageDTO);
            owner.setProfileImagePath(imageDTO.getImageURL());
            AKApplication.setCurrentMember(owner);
        }
    }

    @Override
    public void onRemove() {
        // 기존 이미지DTO clear
        MemberDTO owner = AKApplication.getCurrentMember();
        // Both image fields are cleared, so setWidget no longer reloads a picture. The view is
        // emptied and the sheet that offered removal is closed.
        owner.setImageDTO(null);
        owner.setProfileImagePath(null);
        AKApplication.setCurrentMember(owner);
        profileImg.setImageDrawable(null);
        CameraUtil.dismissBottomSheet();
    }

    /**
     * Callback received when a permissions request has been completed.
     *
     * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(Activity, String[], int)}
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When isRequestPermission returns true the permission warning toast is shown; otherwise
        // the picker sheet is offered again.
        if (CameraUtil.isRequestPermission(requestCode, permissions, grantResults)) {
            AKToast.show(this, getString(R.string.permissionWarningTxt));
        } else {
            CameraUtil.showBottomSheet(this, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the bottom sheet from staying open after the screen loses focus,
        // for example while the camera or gallery is in front.
        CameraUtil.dismissBottomSheet();
    }
}
