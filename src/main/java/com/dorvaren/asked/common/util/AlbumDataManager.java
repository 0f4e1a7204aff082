/*
 * Builds and caches, in static fields, the device's images grouped into albums, plus the images
 * the user has checked. setAlbumImages reads the MediaStore image table, newest ID first, and
 * passes each row to setAlbumList. setAlbumList files the image under its folder's album and under
 * the ALL_KEY album. thumbsPath holds the album keys in the order they were first seen. The state
 * is shared by every caller with no locking. Loading only appends, so removeAlbumList or
 * clearAllData must run before a reload.
 */
package com.dorvaren.asked.common.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.ImageManagerModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumDataManager
{
    /**
     * Maps album key to images in insertion order; the same model object sits both in its folder's
     * list and in the ALL_KEY list.
     */
    private static LinkedHashMap<String, List<ImageManagerModel>> albumList = new LinkedHashMap<String, List<ImageManagerModel>>();
    private static ArrayList<String> thumbsPath = new ArrayList<String>();
    /**
     * Holds the selection, which survives removeAlbumList; membership is tested with the model's
     * equals.
     */
    private static ArrayList<ImageManagerModel> checkedList = new ArrayList<ImageManagerModel>();
    public static final String ALL_KEY = ResourceUtil.getString(R.string.albumAll);

    public static void addThumbsPath(String pth) {
        thumbsPath.add(pth);
    }

    public static boolean isThumbsPathAvailable(String pth) {
        return thumbsPath.contains(pth);
    }

    public static boolean isAlbumKeyAvailable(String pth) {
        return albumList.containsKey(pth);
    }

    public static boolean isAlbumAvailable() {
        return albumList != null && albumList.size() > 0;
    }

    public static ImageManagerModel setAlbumList(String albumKey, String path, String uri) {
        ImageManagerModel imageModel = new ImageManagerModel();
        imageModel.setUri(uri);
        // A new model counts as checked when checkedList already holds an equal one, so selections
        // made before a reload show again.
        imageModel.setCheck(checkedList.contains(imageModel));

        if (albumList != null && albumList.containsKey(albumKey)) {
            List<ImageManagerModel> categoryList = albumList.get(albumKey);
            categoryList.add(imageModel);
        }
        else {
            List<ImageManagerModel> categoryList = new ArrayList<ImageManagerModel>();
            categoryList.add(imageModel);
            albumList.put(albumKey, categoryList);
        }

        // Every image is also appended to the ALL_KEY album, which is created along with the first
        // image's own album.
        if (albumList != null && albumList.containsKey(ALL_KEY)) {
            albumList.get(ALL_KEY).add(imageModel);
        }
        else {
            List<ImageManagerModel> categoryList = new ArrayList<ImageManagerModel>();
            categoryList.add(imageModel);
            albumList.put(ALL_KEY, categoryList);
        }
        
        return imageModel;
    }

    /** 모든 앨범 정보를 만든다. */
    public static void setAlbumImages(Context context) {
        String[] proj = new String[] {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA
        };
        Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.Media._ID + " desc");

        // ALL_KEY is added first so it heads the list of album keys, before any folder name.
        addThumbsPath(ALL_KEY);
        try {
            if (imageCursor != null && imageCursor.moveToFirst()) {
                String thumbsID, thumbsData;
                int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
                int thumbsDataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);

                do {
                    thumbsID = imageCursor.getString(thumbsIDCol);
                    thumbsData = imageCursor.getString(thumbsDataCol);

                    // Rows with a null DATA value, or a file with no parent, are skipped.
                    if (thumbsData == null) {
                        continue;
                    }
                    File checkFile = new File(thumbsData);
                    String parentPath = checkFile.getParent();
                    if (parentPath == null) {
                        continue;
                    }

                    // the album is named after the image's parent folder
                    String thumbsPathId = parentPath.substring(parentPath.lastIndexOf('/') + 1);

                    if (!isThumbsPathAvailable(thumbsPathId)) {
                        addThumbsPath(thumbsPathId);
                    }
                    // The row's _ID, not its file path, is what becomes the model's uri.
                    setAlbumList(thumbsPathId, thumbsData, thumbsID);
                } while (imageCursor.moveToNext());
            }
        }
        catch (Exception e) {
            // stop loading; albums read so far are kept
        }
        finally {
            // Closing here covers both normal completion and an exception part way through the
            // rows.
            if (imageCursor != null && !imageCursor.isClosed()) {
                imageCursor.close();
            }
        }
    }

    /** 모든 썸네일 경로를 이미지 ID별로 가지고 온다. */
    private static Map<String, String> getThumbsUris(Context context) {

        // Maps image ID to thumbnail file path; it stays null when the query fails or returns no
        // rows, so the result must be null-checked.
        Map<String, String> thumbsUris = null;

        String[] thumbProj = new String[] {
            MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID
        };

        Cursor thumbImageCursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbProj, null, null, MediaStore.Images.Thumbnails.IMAGE_ID + " desc");

        if (thumbImageCursor != null && thumbImageCursor.moveToFirst()) {
            thumbsUris = new LinkedHashMap<String, String>();
            String thumbData, thumbImageID;

            do {
                // Column indices are looked up again on each row; they do not change within one
                // cursor.
                int dataCol = thumbImageCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                int imageIdCol = thumbImageCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);

                thumbImageID = thumbImageCursor.getString(imageIdCol);
                thumbData = thumbImageCursor.getString(dataCol);

                thumbsUris.put(thumbImageID, thumbData);
            } while (thumbImageCursor.moveToNext());
        }
        if (thumbImageCursor != null) {
            thumbImageCursor.close();
        }
        return thumbsUris;
    }

    public static void addCheckList(ImageManagerModel model) {
        // The contains check keeps the selection free of duplicates by equals.
        if (!checkedList.contains(model)) {
            checkedList.add(model);
        }
    }
    
    public static void removeCheckList(ImageManagerModel model) {
        if (checkedList.contains(model)) {
            checkedList.remove(model);
        }
    }

    public static void removeAlbumList() {
        if (albumList != null && albumList.size() > 0) {
            albumList.clear();
        }

        if (thumbsPath != null && thumbsPath.size() > 0) {
            thumbsPath.clear();
        }
    }

    /** Returns a copy of the checked list, or null if nothing is checked. */
    public static List<ImageManagerModel> getCheckedList() {
        // Copies the selection, so later changes to checkedList do not reach it; an empty
        // selection gives null rather than an empty list.
        List<ImageManagerModel> list = new ArrayList<ImageManagerModel>();
        list.addAll(checkedList);
        if (list == null || list.size() <= 0){
            list = null;
        }
        return list;
    }
    
    public static List<ImageManagerModel> getSyncCheckedList() {
        // Returns the live list itself; edits through it change the shared selection directly.
        return checkedList;
    }

    public static boolean isCheckedAvailable() {
        return checkedList != null && checkedList.size() > 0;
    }

    public static void clearAllData() {
        // Clears the checked list without resetting each model's check flag; clearChecked does
        // that reset.
        removeAlbumList();
        clearCheckedList();
    }
    
    public static void clearCheckedList() {
        if (checkedList != null && checkedList.size() > 0) {
            checkedList.clear();
        }
    }
    
    
    /**
     * Unlike clearCheckedList, it first sets each model's check flag to false, so the models
     * themselves stop reporting as checked.
     */
    public static void clearChecked(){
        if (checkedList != null && checkedList.size() > 0) {
            for (ImageManagerModel model : checkedList){
                model.setCheck(false);
            }
            checkedList.clear();
        }
    }
    
    public static ArrayList<String> getThumbsPath() {

        // Returns the live list, or null when no album has been loaded.
        return (thumbsPath != null && thumbsPath.size() > 0) ? thumbsPath : null;
    }

    public static List<ImageManagerModel> getAlbumList(String key) {
        // Returns the stored list itself, not a copy, or null for an unknown key.
        return (albumList != null && albumList.get(key) != null) ? albumList.get(key) : null;
    }
}
