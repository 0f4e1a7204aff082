/*
 * Small file helpers: resolving a media content URI to its file-system path through the content
 * resolver, copying a file or stream in fixed-size chunks, and deleting a directory's contents or
 * a single file.
 */
package com.dorvaren.asked.common.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorvaren.asked.AKApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {
	/**
	 * Copy chunk of 4096 bytes.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    private static final int EOF = -1;
    private static final String TAG = AKLog.getTag(IOUtil.class);

    public static String getImagePathFromUri(String uriString) {
        Uri uri = Uri.parse(uriString);
        return getImagePathFromUri(uri);
    }

    /**
     * Queries only the DATA column. Returns null when the resolver gives no cursor or no row, and
     * getColumnIndexOrThrow throws IllegalArgumentException if the column is absent. The cursor is
     * closed in every case.
     */
    private static String getImagePathFromUri(Uri uri) {
        String path = null;
        String[] projection = { MediaStore.Files.FileColumns.DATA };
        Cursor imageCursor = AKApplication.getContext().getContentResolver().query(uri, projection, null, null, null);

        if( imageCursor != null ) {
            try {
                int column_index = imageCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);

                if (imageCursor.moveToFirst()) {
                    path = imageCursor.getString(column_index);
                }
            } finally {
                imageCursor.close();
            }
        }

        return path;
    }

    /**
     * A missing origin throws before anything is opened. If the destination cannot be opened, the
     * open input is closed before rethrowing; after that, the stream overload closes both streams.
     */
    public static void copy(final File origin, final File dest) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(origin));
        OutputStream out;
        try {
            out = new BufferedOutputStream(new FileOutputStream(dest));
        } catch (IOException e) {
            in.close();
            throw e;
        }
        copy(in, out);
    }
    
    /**
     * Reads until read returns -1 and writes exactly n bytes each time, because the last chunk is
     * usually short: a 10,000-byte input is written as 4096, 4096 and 1808. Both streams are
     * closed even on failure, output first.
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            for (int n = 0; EOF != (n = inputStream.read(buffer)); ) {
                outputStream.write(buffer, 0, n);
            }
            outputStream.flush();
        }
        finally {
            try {
                outputStream.close();
            } finally {
                inputStream.close();
            }
        }
    }
    
	/**
	 * Deletes the contents of a directory recursively, or the file itself
	 * if it is not a directory.
	 * 
	 * @param file
	 *            directory or file to delete
	 */
	public static void deleteChild(File file) {
		// Nested directories are emptied before their own delete, because a non-empty directory
		// cannot be removed; the directory passed in is kept. Failures are only logged, never
		// thrown.
		boolean result;
		
		if(file == null)
			return;
		
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				if (f.isDirectory())
					deleteChild(f);
				
				result = f.delete();
				if(!result)
					AKLog.w(TAG, "delete failed");
			}
		}
		else {
			result = file.delete();
			if(!result)
				AKLog.w(TAG, "delete failed");
		}
	}

}
