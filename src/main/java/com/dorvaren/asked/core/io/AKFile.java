/*
 * Static helpers that read a text asset, create image files under external storage or the app's
 * internal files directory, turn a file into a Uri, save and load PNG bitmaps, and delete
 * directory trees. The temp-file methods first pass their target directory to DeleteDir, so each
 * call wipes that directory before recreating it and adding one new file. getTempFile and
 * getAdvertiseImg meet on the same path, because both append ".png" to the files directory plus
 * the given name. Paths are joined by plain string concatenation, so path arguments need a leading
 * slash.
 */
package com.dorvaren.asked.core.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.common.util.AKLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class  AKFile
{
    private static final String tag = "AKFile";
    /**
     * The trailing slash matters: the temp methods append a millisecond count straight after this
     * value, so without it the file would land beside the directory, not inside it.
     */
    public static final String TEMP_IMG_PATH = "/asked/TempImage/";
    public static final String ASKED_IMG_PATH = "/asked/";

    /**
     * readLine strips line endings and the loop adds none back, so an asset holding "a" and "b" on
     * two lines comes back as "ab". Any IOException, including a missing asset, is logged and
     * gives null.
     */
    public static String readAssetFile(String fileName) {
        BufferedReader reader = null;
        InputStream inputStream = null;
        String output;
        try {
            inputStream = AKApplication.getContext().getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder tempString = new StringBuilder();

            while ((output = reader.readLine()) != null)
            {
                tempString.append(output);
            }

            return tempString.toString();
        }
        catch (IOException e)
        {
            AKLog.e(tag, "", e);
            return null;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AKLog.e(tag, "", e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    AKLog.e(tag, "", e);
                }
            }
        }
    }

    /**
     * A read-only mount reports a different state, so this is true only when storage is mounted
     * writable.
     */
    public static boolean isSDCARDMOUNTED() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static Uri getTempUri(File tempFile) {
        if(tempFile == null) return null;

        return Uri.fromFile(tempFile);
    }

    /**
     * getUriForFile throws IllegalArgumentException unless this authority matches a declared
     * FileProvider and the file lies under one of its configured paths.
     */
    public static Uri getTempUri(Context context, File tempFile) {
        if(tempFile == null) return null;

        return FileProvider.getUriForFile(context, "com.dorvaren.asked.provider", tempFile);
    }

    public static File getTempFile_makeSDcard(String _PathName) {
        // 외장메모리 검사
        File file = null;
        if (isSDCARDMOUNTED()) {
            String filepath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + _PathName;
            File path = new File(filepath);


            // DeleteDir removes the directory itself along with its contents, so any file an
            // earlier call returned for this path is gone, and mkdirs below recreates it empty.
            DeleteDir(filepath);

            if(!path.exists())
            {
                path.mkdirs();
            }

            // With TEMP_IMG_PATH and a clock reading of 12345, this gives <external
            // root>/asked/TempImage/12345.jpg.
            filepath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + _PathName + System.currentTimeMillis() + ".jpg";
            file = new File(filepath);
            try {
                // Failures here are swallowed, so the returned File may not exist on disk.
                file.createNewFile();
            } catch (IOException e) {

            }

        } else
            file = null;

        return file;
    }

    /**
     * createTempFile puts random digits between the prefix and ".jpg", so two calls in the same
     * second still get different names, for example at 14:05:09 "Asked140509_<digits>.jpg". Unlike
     * the temp methods, this leaves existing files in the directory alone.
     */
    public static File creatImageFile() throws IOException{
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "Asked" + timeStamp + "_";
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + ASKED_IMG_PATH;

        File storageDir = new File(filepath);

        if(!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

        return imageFile;
    }

    /*
     * 템프 파일만들때 - 내부 메모리
	 */
    public static File getTempFile_makeInApp(String _PathName) {
        File file = null;

        // Same steps as getTempFile_makeSDcard, but under internal storage with no mount check, so
        // a File object is always returned.
        String filepath = AKApplication.getContext().getFilesDir()
                .getAbsolutePath() +_PathName;

        DeleteDir(filepath);

        File path = new File(filepath);

        if (!path.exists() ) {
            path.mkdirs();
        }

        filepath = AKApplication.getContext().getFilesDir() + _PathName
                + System.currentTimeMillis() + ".jpg";
        file = new File(filepath);
        try {
            file.createNewFile();
        } catch (IOException e) {

        }

        return file;
    }

    /**
     * fileName up to its last "/" names the directory to wipe, and the file is fileName plus
     * ".png": "/adv/blur" gives <files>/adv/blur.png. A name with no "/" makes substring throw.
     */
    public static File getTempFile(String fileName, Bitmap advImgBlur)
    {
        File file = null;
        // 외장메모리 검사
        if (isSDCARDMOUNTED()) {
            String filepath = AKApplication.getContext().getFilesDir()
                    .getAbsolutePath() + fileName.substring(0, fileName.lastIndexOf("/"));
            DeleteDir(filepath);

            File path = new File(filepath);

            if (!path.exists())
            {
                path.mkdirs();
            }

            filepath = AKApplication.getContext().getFilesDir()
                    .getAbsolutePath() + fileName + ".png";
            file = new File(filepath);
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {

            }

            try
            {
                FileOutputStream out = new FileOutputStream(file);
                advImgBlur.compress(Bitmap.CompressFormat.PNG, 100, out);
                try {
                    out.flush();
                } catch (IOException e) {
                    AKLog.e("AKFile - getTempFile", "flush", e);
                    e.printStackTrace();
                }
                // Close sits in its own try so that it still runs when flush fails.
                try
                {
                    out.close();
                } catch (IOException e) {
                    AKLog.e("AKFile - getTempFile", "close", e);
                    e.printStackTrace();
                }
            }
            catch (FileNotFoundException e)
            {
                AKLog.e("AKFile - getTempFile", "FileOutputStream", e);
                e.printStackTrace();
            }
        }
        else
            file = null;

        return file;
    }

    /**
     * decodeFile gives null when the file is missing or can't be decoded, and that null is
     * returned.
     */
    public static Bitmap getAdvertiseImg(String name)
    {
        Bitmap returnImg = null;

        try
        {
            String filepath = AKApplication.getContext().getFilesDir()
                    .getAbsolutePath() + name +".png";
            returnImg = BitmapFactory.decodeFile(filepath);
        }
        catch (Exception e)
        {}

        return returnImg;
    }

	/*
	 * 폴더 삭제 - 내부 메모리
	 */
    public static void DeleteFolder_PrefixSDcard(String val) {
        String filepath = AKApplication.getContext().getFilesDir().getAbsolutePath() + val;
        DeleteDir(filepath);
    }

    /**
     * Deletes depth-first, because a directory can be deleted only once it is empty. listFiles
     * returns null for a path that doesn't exist or isn't a directory, so a plain file path is
     * left untouched. Failed deletes are ignored.
     */
    public static void DeleteDir(String filepath) {
        File dir = new File(filepath);
        File[] childFileList = dir.listFiles();

        if(childFileList == null)
            return;

        for (File childFile : childFileList) {

            // 자식이 디렉토리인 경우
            if (childFile.isDirectory()) {
                DeleteDir(childFile.getAbsolutePath()); //전체 재귀 호출
            } else {
                childFile.delete();// 디렉토리가 아니면 파일이므로 파일 삭제
            }
        }

        // 디렉토리 안의 모든 파일들이 삭제되면,부모디렉토리도(지금 디렉토리도) 삭제
        dir.delete();
    }
}
