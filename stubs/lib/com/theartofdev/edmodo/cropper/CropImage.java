// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo), which is not served
// here: a small replacement written for this project. It starts CropImageActivity.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_CROP_TITLE = "com.theartofdev.edmodo.cropper.CROP_TITLE";
    static final String EXTRA_RESULT = "com.theartofdev.edmodo.cropper.RESULT";

    /** Starts building a crop of the image at the given Uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result inside a crop screen's result Intent, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    public static class ActivityBuilder {
        private final Uri source;
        private CharSequence cropTitle;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Label of the button that crops. */
        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            this.cropTitle = title;
            return this;
        }

        /** The crop screen here never offers flipping. */
        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        /** Opens the crop screen. It answers under CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_CROP_TITLE, cropTitle);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The file Uri of the cropped JPEG. */
        public Uri getUri() {
            return uri;
        }
    }
}
