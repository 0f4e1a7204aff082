/*
 * Uploads an image already held in memory as a byte array, taking the length and the progress
 * total from the array and reusing ProgressRequestBody's copy loop.
 */
package com.dorvaren.asked.network;

import com.dorvaren.asked.common.listener.UploadCallbacks;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * 메모리에 읽어 둔 이미지 바이트의 업로드 요청 본문. 진행률은 ProgressRequestBody 와 같이 알린다.
 */
public class StreamProgressRequestBody extends RequestBody {

    private final byte[] data;
    private final UploadCallbacks listener;

    public StreamProgressRequestBody(byte[] data, UploadCallbacks listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        return data.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh stream per call makes each write start from the first byte.
        ProgressRequestBody.writeWithProgress(new ByteArrayInputStream(data), data.length, sink, listener);
    }
}
