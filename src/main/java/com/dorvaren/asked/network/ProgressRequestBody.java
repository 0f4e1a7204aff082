/*
 * Streams a file as the image body of an OkHttp request and shares its copy loop,
 * writeWithProgress, with StreamProgressRequestBody; writeTo closes the file stream even when the
 * copy throws.
 */
package com.dorvaren.asked.network;

import com.dorvaren.asked.common.listener.UploadCallbacks;
import com.dorvaren.asked.common.util.UIHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * 파일 업로드 요청 본문. 쓰는 동안 진행률(0~100)을 UI 스레드에서 UploadCallbacks 로 알린다.
 */
public class ProgressRequestBody extends RequestBody {

    static final int BUFFER_SIZE = 2048;

    private final File file;
    private final UploadCallbacks listener;

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        // writeTo reads the length through this, so the percentage uses the file's length at write
        // time.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            writeWithProgress(in, contentLength(), sink, listener);
        } finally {
            in.close();
        }
    }

    /**
     * Copies in to sink, posting the percentage each time it changes. A retry writes the body
     * again, so progress starts over from 0.
     */
    static void writeWithProgress(InputStream in, long total, BufferedSink sink, final UploadCallbacks listener) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        // -1 matches no percentage, so the first chunk always posts, even a 0.
        int lastPercent = -1;
        int read;

        while ((read = in.read(buffer)) != -1) {
            sink.write(buffer, 0, read);
            uploaded += read;

            // Multiplying first keeps whole percents: 1024 of 4096 bytes gives 102400 / 4096 = 25;
            // a total of 0 reports 100.
            final int percent = total > 0 ? (int) (100 * uploaded / total) : 100;
            if (listener != null && percent != lastPercent) {
                lastPercent = percent;
                // percent is final per chunk, so each Runnable reports its own chunk's value
                // however late the UI thread runs it.
                UIHandler.postUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgressUpdate(percent);
                    }
                });
            }
        }
    }
}
