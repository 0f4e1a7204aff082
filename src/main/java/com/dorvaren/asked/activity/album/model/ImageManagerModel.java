/*
 * Describes one image that comes either from the device media store or from a URL, along with its
 * thumbnail, selection and filter state. The constructor routes the path: a URL is stored as
 * given, and anything else is normalised by setUri into a MediaStore external-content Uri. setPath
 * reads the original's EXIF orientation, and setThumbFile later copies it onto the thumbnail, so
 * call setPath before setThumbFile. Equality and hashing look only at uri, so one image matches
 * itself in collections whatever its check or filter state.
 */
package com.dorvaren.asked.activity.album.model;

import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorvaren.asked.common.util.AKLog;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.CoreModel;

import java.io.File;
import java.io.IOException;

public class ImageManagerModel extends CoreModel implements Cloneable {
    private static final long serialVersionUID = -8929837789278462513L;

    private static final Uri IMAGE_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private String uri = "";
    private String path = "";
    /**
     * Starts at 0 (ORIENTATION_UNDEFINED) until setPath reads the file. setThumbFile treats any
     * value other than ORIENTATION_NORMAL as needing a copy.
     */
    private int originOrientation = 0;
    private String thumbUri = "";
    private String thumbPath = "";

    private boolean isUrl = false;

    private boolean isCommit = false;

    private boolean isCheck;
    private int selectCount; // 선택한 이미지의 위치값

    private boolean isFiltered = false;
    private String filteredFilename = "";
    private int filterId = 0;

    public ImageManagerModel() {

    }

    public ImageManagerModel(String path, boolean isUrl) {
        setIsUrl(isUrl);
        if (isUrl) {
            setUrl(path);
        } else {
            setUri(path);
        }
    }

    public boolean isCommit() {
        return isCommit;
    }

    public void setCommit(boolean isCommit) {
        this.isCommit = isCommit;
    }

    public String getUri() {
        return uri;
    }

    public Uri convertUri(String uri) {
        return Uri.parse(uri);
    }

    public String getThumbUri() {
        return this.thumbUri;
    }

    public String getPath() {
        return this.path;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public void setPath(String filename) {
        this.path = filename;

        try {
            // An unreadable file throws IOException, which is swallowed, leaving originOrientation
            // at its previous value.
            ExifInterface exifInterface = new ExifInterface(filename);
            originOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
        }
    }

    public void setUri(String uriStr) {
        // A string that already starts with the external-content Uri is kept as is. Anything else,
        // such as a media id "42", is appended as a path segment, giving that Uri followed by
        // "/42".
        if (StringUtil.notEmpty(uriStr) && uriStr.startsWith(IMAGE_CONTENT_URI.toString())) {
            this.uri = uriStr;
        } else {
            this.uri = Uri.withAppendedPath(IMAGE_CONTENT_URI, uriStr).toString();
        }
    }

    public void setThumbFile(String filename) {
        this.thumbPath = filename;
        this.thumbUri = Uri.fromFile(new File(filename)).toString();

        // When the original is rotated but the thumbnail's EXIF says otherwise, the original's
        // value is written into the thumbnail file so both display the same way. For example,
        // original ROTATE_90 with thumb NORMAL gives the thumb ROTATE_90.
        if (originOrientation != ExifInterface.ORIENTATION_NORMAL) {
            try {
                ExifInterface exifInterface = new ExifInterface(thumbPath);
                int thumbOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                if (originOrientation != thumbOrientation) {
                    AKLog.d(getClass(), String.format("image:%s, orientation:%s\n    thumb:%s, orientation:%s", path, realRotationValue(originOrientation), thumbPath, realRotationValue(thumbOrientation)));
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(originOrientation));
                    // saveAttributes rewrites the thumbnail file on disk. A failure there is
                    // swallowed like the read.
                    exifInterface.saveAttributes();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Converts EXIF constants to degrees, used only for the log line. NORMAL, flips, transposes
     * and unknown values all give 0.
     */
    private int realRotationValue(int orientation) {
        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;

        }
        return rotate;
    }

    /**
     * Stores the string unchanged and does not set isUrl. The constructor sets that flag
     * separately.
     */
    public void setUrl(String uriStr) {
        this.uri = uriStr;
    }

    public String getFilteredFilename() {
        return filteredFilename;
    }

    public void setFilteredFilename(String filteredFilename) {
        this.filteredFilename = filteredFilename;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public boolean isFiltered() {
        return isFiltered;
    }

    public void setFiltered(boolean filtered) {
        isFiltered = filtered;
    }

    public boolean isUrl() {
        return isUrl;
    }

    public void setIsUrl(boolean isUrl) {
        this.isUrl = isUrl;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    @Override
    public String toString() {
        return "isCommit : " + isCommit() + "  getUri : " + getUri() + "  getPath : " + getPath() + "  getThumbPath : " + getThumbPath() + "  getFilteredFilename : " + getFilteredFilename() + "  getFilterId : " + getFilterId() + "  isFiltered : " + isFiltered() + "  isUrl : " + isUrl + "  isCheck : " + isCheck();
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        // Matching uris, including both being null, make two models equal. All other fields are
        // ignored.
        if (object != this) {
            if (object instanceof ImageManagerModel) {
                ImageManagerModel obj = (ImageManagerModel) object;
                if ((uri == null && obj.uri == null) || (uri != null && obj.uri != null && uri.equals(obj.uri))) {
                    equal = true;
                }
            }
        } else {
            equal = true;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // For a non-null uri, this agrees with equals: equal uris give equal hashes.
        return uri != null ? uri.hashCode() : super.hashCode();
    }

    @Override
    public ImageManagerModel clone() {

        // Shallow copy
        ImageManagerModel im = null;
        try {
            // A shallow copy, but every field is a primitive or an immutable String, so the clone
            // can be changed without affecting this object. It returns null if the superclass
            // refuses to clone.
            im = (ImageManagerModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return im;
    }
}
