/*
 * Drives picking a profile image: a bottom sheet offers camera capture and gallery selection, plus
 * removal of the current image in the activity variant, each launched through
 * startActivityForResult with the request codes below. Results arrive later in the caller's result
 * callback, so the capture file and its URI are kept in static fields that the getters,
 * refreshGallery and uploadImage read afterwards. Both show methods call checkPermissions first,
 * and when permissions are missing they request them instead of showing the sheet, with
 * isRequestPermission interpreting the answer. uploadImage sends photoFile as a multipart part and
 * deletes it once the call completes.
 */
package com.dorvaren.asked.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.listener.UploadCallbacks;
import com.dorvaren.asked.core.io.AKFile;
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.fragment.AKBaseFragment;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.ProgressRequestBody;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.rey.material.app.BottomSheetDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * All state is static, so only one sheet and one pending capture exist at a time: calling a show
 * method again replaces bottomMenu, and a new camera click overwrites photoFile and cameraUri.
 */
public class CameraUtil {

    /**
     * Request codes passed to startActivityForResult, so the caller's result handler can tell the
     * returning activities apart.
     */
    public static final int ACTION_CAMERA = 10513;
    public static final int REQ_CODE_CROP_IMAGE = 4951;
    public static final int REQ_CODE_SELECT_IMAGE = 71;

    /**
     * Request code for the runtime permission request; isRequestPermission evaluates results only
     * when they carry this code.
     */
    public static final int MULTIPLE_PERMISSIONS = 88;
    /**
     * Every entry must be granted for checkPermissions to return true; missing ones are requested
     * together in one call.
     */
    private static final String[] permissions = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA};

    /**
     * Sheet currently shown, kept so dismissBottomSheet can close it from elsewhere; set to null
     * after dismissal.
     */
    private static BottomSheetDialog bottomMenu;
    /**
     * Temporary capture file created on API 21 and above; refreshGallery and uploadImage read it
     * later, and uploadImage deletes it when its call completes.
     */
    private static File photoFile;
    /**
     * URI given to the camera app as EXTRA_OUTPUT for photoFile; setProfileUri resets it to null.
     */
    private static Uri cameraUri;
    private static String profileUri;
    /**
     * Reset to false whenever setProfileUri receives a non-empty value.
     */
    private static boolean isDefault = false;

    /**
     * context must be an AKBaseActivity, because it is cast both for the permission check and for
     * launching camera and gallery. If any permission is missing, the method returns right after
     * requesting it, so the user has to open the sheet again once access is granted.
     */
    public static void showBottomSheet(final Context context, final UploadCallbacks uploadCallbacks) {
        // 카메라 및 갤러리 접근 퍼미션 확인

        if( checkPermissions( (AKBaseActivity) context) == false )
        {
            return;
        }


        // 바텀 메뉴
        bottomMenu = new BottomSheetDialog(context,
                R.style.Material_App_BottomSheetDialog);

        // Inflated without a parent because the dialog receives it through contentView below.
        View v = LayoutInflater.from(context).inflate(R.layout.camera_bottomsheet, null);
        v.setBackgroundColor(Color.parseColor("#99000000"));

        final MaterialRippleLayout cameraMoveBtn = (MaterialRippleLayout)v.findViewById(R.id.cameraMoveBtn);
        final MaterialRippleLayout albumMoveBtn = (MaterialRippleLayout)v.findViewById(R.id.albumMoveBtn);
        final MaterialRippleLayout defaultSelBtn = (MaterialRippleLayout)v.findViewById(R.id.defaultSelBtn);
        View deleteArea = v.findViewById(R.id.deleteArea);

        // The remove area is made visible only when a member is signed in and has a non-empty
        // profile image path.
        MemberDTO owner = AKApplication.getCurrentMember();

        if (owner != null && StringUtil.notEmpty(owner.getProfileImagePath()))
            deleteArea.setVisibility(View.VISIBLE);

        cameraMoveBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // On API 21 and above (SDK_INT greater than 20) the capture goes to a file created
                // here, whose URI is passed as EXTRA_OUTPUT. On older versions no output location
                // is given, and photoFile and cameraUri are left untouched.
                if (Build.VERSION.SDK_INT > 20) {
                    //임시로 사용할 파일의 경로를 생성
                    try {
                        photoFile = AKFile.creatImageFile();
                    } catch (IOException e) {
                        // If the file cannot be created, a toast is shown and no camera activity
                        // starts, because photoFile is null at the check below.
                        photoFile = null;
                        AKToast.show(context.getString(R.string.cameraErrorMsg));
                    }

                    if (photoFile != null) {
                        // Stored so it can be fetched with getCameraUri after the camera result
                        // arrives.
                        cameraUri = AKFile.getTempUri(context, photoFile);
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraUri);
                        ((AKBaseActivity)context).startActivityForResult(intent, ACTION_CAMERA);
                    }
                } else {
                    ((AKBaseActivity)context).startActivityForResult(intent, ACTION_CAMERA);
                }
            }
        });
        albumMoveBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Picks from the external images collection; the chosen item comes back under
                // REQ_CODE_SELECT_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((AKBaseActivity)context).startActivityForResult(intent, REQ_CODE_SELECT_IMAGE);
            }
        });
        defaultSelBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Removal is left entirely to the caller through onRemove.
                uploadCallbacks.onRemove();
            }
        });
        // Enter and exit animations each last 200 ms.
        bottomMenu.inDuration(200).outDuration(200).contentView(v).show();
    }

    /**
     * Same flow as showBottomSheet but without the remove option, and the launches go through the
     * fragment so it receives the results. context must still be an AKBaseActivity for the
     * permission check.
     */
    public static void showBottomSheetFragment(final Context context, final AKBaseFragment fragment) {
        // 카메라 및 갤러리 접근 퍼미션 확인

        if( checkPermissions( (AKBaseActivity) context) == false )
        {
            return;
        }


        // 바텀 메뉴
        bottomMenu = new BottomSheetDialog(context,
                R.style.Material_App_BottomSheetDialog);

        View v = LayoutInflater.from(context).inflate(R.layout.camera_bottomsheet, null);
        v.setBackgroundColor(Color.parseColor("#99000000"));

        final MaterialRippleLayout cameraMoveBtn = (MaterialRippleLayout)v.findViewById(R.id.cameraMoveBtn);
        final MaterialRippleLayout albumMoveBtn = (MaterialRippleLayout)v.findViewById(R.id.albumMoveBtn);

        cameraMoveBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT > 20) {
                    //임시로 사용할 파일의 경로를 생성
                    try {
                        photoFile = AKFile.creatImageFile();
                    } catch (IOException e) {
                        photoFile = null;
                        AKToast.show(context.getString(R.string.cameraErrorMsg));
                    }

                    if (photoFile != null) {
                        cameraUri = AKFile.getTempUri(context, photoFile);
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraUri);
                        fragment.startActivityForResult(intent, ACTION_CAMERA);
                    }
                } else {
                    fragment.startActivityForResult(intent, ACTION_CAMERA);
                }
            }
        });
        albumMoveBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                fragment.startActivityForResult(intent, REQ_CODE_SELECT_IMAGE);
            }
        });
        bottomMenu.inDuration(200).outDuration(200).contentView(v).show();
    }

    /**
     * Closes without animation and drops the reference, so further calls do nothing until a sheet
     * is shown again.
     */
    public static void dismissBottomSheet(){
        if(bottomMenu!=null){
            bottomMenu.dismissImmediately();
            bottomMenu=null;
        }
    }

    //카메라 로 촬영한 이미지를 화면에 표시 하기 위해 DB에 등록 해주는 과정
    public static void refreshGallery(Context context){
        // From KitKat on, only photoFile is scanned, so it must be non-null before this is called.
        // Older versions instead get a media-mounted broadcast for the whole external storage
        // directory.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(photoFile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast (mediaScanIntent);
        } else {
            context.sendBroadcast (new Intent (Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    public static String getProfileUri() {
        return profileUri;
    }

    /**
     * A non-empty value clears the default flag, while null or empty leaves it unchanged.
     * cameraUri is set to null in every case, so getCameraUri returns null afterward.
     */
    public static void setProfileUri(String profileUri) {
        CameraUtil.profileUri = profileUri;

        if(StringUtil.notEmpty(profileUri)) {
            setIsDefault(false);
        }

        if(cameraUri != null)
            cameraUri = null;
    }

    public static boolean isDefault() {
        return isDefault;
    }

    public static void setIsDefault(boolean isDefault) {
        CameraUtil.isDefault = isDefault;
    }

    /**
     * Collects each permission not yet granted; if there are any, it requests them all at once
     * under MULTIPLE_PERMISSIONS and returns false. The answer arrives asynchronously in the
     * activity's permission-result callback, so false means the request is pending, not that it
     * was denied.
     */
    public static boolean checkPermissions(Activity act) {
        int result;
        List<String> permissionList = new ArrayList<String>();
        for (String pm : permissions) {
            result = ContextCompat.checkSelfPermission(act, pm);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(pm);
            }
        }
        if (CollectionUtil.notEmpty(permissionList)) {
            ActivityCompat.requestPermissions(act, permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    //퍼미션 상태 확인
    public static boolean isRequestPermission(int requestCode, String permissions[], int[] grantResults) {
        // Returns true when the request did not fully succeed. For MULTIPLE_PERMISSIONS, an empty
        // grantResults (an interrupted request) or any entry other than GRANTED gives true; for
        // example, {GRANTED, DENIED, GRANTED} gives true. If everything is granted, or for any
        // other request code, it returns false.
        boolean isPermission = false;

        switch ( requestCode )
        {
            case MULTIPLE_PERMISSIONS:

                if(grantResults.length > 0) {

                    for (int i=0; i<permissions.length; ++i) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        {
                            isPermission = true;
                        }
                    }
                }
                else
                {
                    isPermission = true;
                }
                break;
        }

        return isPermission;
    }

    /**
     * photoFile must be non-null, set by a camera click or setPhotoFile, because its name is read
     * immediately. isUpdate false calls the register endpoint and true calls the update endpoint;
     * either way the file goes in form field "image".
     */
    public static void uploadImage(final Context context, String signinId, boolean isUpdate, final UploadCallbacks uploadCallbacks) {
        // The same callbacks object is handed to the request body as well as to the response
        // handler below.
        ProgressRequestBody fileBody = new ProgressRequestBody(photoFile, uploadCallbacks);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", photoFile.getName(), fileBody);

        Call<RetroResponse<List<ImageDTO>>> request;

        if (!isUpdate) {
            request = MemberManager.api(context).registProfileImageMobile(filePart, signinId);
        } else {
            request = MemberManager.api(context).updateProfileImageMobile(filePart, signinId);
        }
        request.enqueue(new RetryableCallback<RetroResponse<List<ImageDTO>>>(request, context, true) {
            @Override
            public void onFinalResponse(Call<RetroResponse<List<ImageDTO>>> call, Response<RetroResponse<List<ImageDTO>>> response) {
                // On success, the result list from the response body is passed to onFinish.
                uploadCallbacks.onFinish(response.body().getResult());
            }

            @Override
            public void onFinalFailure(Call<RetroResponse<List<ImageDTO>>> call, Throwable t) {
                // Transport failures and server-reported AKException go to separate callbacks.
                uploadCallbacks.onFinalError(t);
            }

            @Override
            public void onAKFailure(AKException exception) {
                uploadCallbacks.onAKError(exception);
            }

            @Override
            public void onLoadComplete() {
                // The parent's completion handling runs first. Since the file is then deleted, a
                // second upload needs a new capture or a call to setPhotoFile.
                super.onLoadComplete();

                //임시로 저장된 이미지 파일 제거 - 서버 API 호출 성공 유무에 상관 없이 처리
                if (photoFile != null && photoFile.isFile())
                    photoFile.delete();
            }
        });
    }

    public static File getPhotoFile() {
        return photoFile;
    }

    /**
     * Lets the result handler replace the capture file, for example before refreshGallery or
     * uploadImage, both of which read it.
     */
    public static void setPhotoFile(File photoFile) {
        CameraUtil.photoFile = photoFile;
    }

    public static Uri getCameraUri() {
        return cameraUri;
    }

    public static void setCameraUri(Uri cameraUri) {
        CameraUtil.cameraUri = cameraUri;
    }
}
