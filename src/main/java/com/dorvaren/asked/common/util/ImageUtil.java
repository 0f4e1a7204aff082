package com.dorvaren.asked.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.dorvaren.asked.core.io.AKFile;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 이미지 파일 처리 도우미
 */
public class ImageUtil {

    /**
     * The text after the last '.', or "" when there is none (or path is null). "a/b.JPG" gives
     * "JPG"; the case is kept.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }

        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }

        return path.substring(dot + 1);
    }

    /**
     * Reads the image at uriString (content:// or file://) and returns it upright. An image whose
     * EXIF orientation is normal comes back byte for byte; a rotated one is turned and re-encoded
     * as JPEG.
     */
    public static InputStream getRotatedBitmapInputStreamFromUri(String uriString, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uriString));
        if (in == null) {
            throw new IOException("cannot open " + uriString);
        }

        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(in);
        } finally {
            in.close();
        }

        int degrees = getExifDegrees(bytes);
        if (degrees == 0) {
            return new ByteArrayInputStream(bytes);
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return new ByteArrayInputStream(bytes);
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);

        if (rotated != bitmap) {
            rotated.recycle();
        }
        bitmap.recycle();

        return new ByteArrayInputStream(out.toByteArray());
    }

    private static int getExifDegrees(byte[] bytes) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(bytes));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Downloads imageUrl into the app's picture folder on external storage (AKFile.ASKED_IMG_PATH)
     * and returns the saved file's path. gif images keep their extension; others are saved as jpg.
     */
    public static String saveImageFileFromUrl(String imageUrl) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), AKFile.ASKED_IMG_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }

        String extension = getExtension(imageUrl).equalsIgnoreCase("gif") ? ".gif" : ".jpg";
        File file = new File(dir, "Asked" + System.currentTimeMillis() + extension);

        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            IOUtil.copy(connection.getInputStream(), new FileOutputStream(file));
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            connection.disconnect();
        }

        return file.getAbsolutePath();
    }
}
