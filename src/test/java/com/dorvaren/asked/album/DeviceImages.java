package com.dorvaren.asked.album;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dorvaren.asked.common.util.AlbumDataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's images for the tests: a media store ("media" authority) that lists small JPEG
 * files written into folders of the app's files dir, as the album and the upload read them
 * (_ID and DATA rows, and each file's bytes at its content uri). Also answers the camera.
 */
public class DeviceImages extends ContentProvider {

    private static final List<File> FILES = new ArrayList<>();

    /** Drops the album's picks, grants the camera and storage permissions and installs an empty media store. */
    public static void install() {
        AlbumDataManager.clearAllData();
        FILES.clear();
        forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
    }

    /** Adds a JPEG in the folder (the album's name) and returns its content uri. */
    public static String add(String folder) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder + "/img" + (FILES.size() + 1) + ".jpg");
        file.getParentFile().mkdirs();
        writeJpeg(file);
        FILES.add(file);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(FILES.size()));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        return uri.toString();
    }

    /**
     * Answers the camera that the activity started: writes a JPEG to the file behind the
     * FileProvider uri it asked for (external "asked/" folder) and returns OK.
     */
    public static void takePhoto(Activity activity, Intent camera) {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "asked/" + output.getLastPathSegment()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** FileProvider keeps its roots in a static cache, which would hold an earlier test's dirs. */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A small real JPEG. */
    public static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40 * FILES.size() % 256, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void writeJpeg(File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** All images, newest first, or the one a content uri names. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int id = FILES.size(); id >= 1; id--) {
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.getLastPathSegment().equals(String.valueOf(id))) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(MediaStore.Images.Media._ID, id);
                row.add(MediaStore.Images.Media.DATA, FILES.get(id - 1).getAbsolutePath());
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
