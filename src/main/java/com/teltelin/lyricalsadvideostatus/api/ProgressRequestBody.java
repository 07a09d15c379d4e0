/*
 * Streams a file to OkHttp in 2048-byte chunks and reports the percentage sent on the main thread
 * through ProgressListener. For each chunk it posts a ProgressUpdater to the main looper, then
 * writes the chunk to the sink.
 */
package com.teltelin.lyricalsadvideostatus.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ProgressRequestBody extends RequestBody {

    private File file;
    private ProgressListener listener;
    private String mediaType;

    public ProgressRequestBody(File file, String mediaType, ProgressListener listener) {
        this.file = file;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType + "/*");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileSize = file.length();
        byte[] buffer = new byte[2048];

        FileInputStream inputStream = new FileInputStream(this.file);
        try {
            Handler h = new Handler(Looper.getMainLooper());
            long uploaded = 0;
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                uploaded += read;
                // Example: a 5000-byte file posts 40, 81 and 100, because integer division drops
                // the fraction. An empty file posts nothing, so no division by zero occurs.
                h.post(new ProgressUpdater(uploaded, fileSize));
                sink.write(buffer, 0, read);
            }
        } finally {
            // Closed in finally so the file is released even when a sink write throws.
            inputStream.close();
        }

    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private class ProgressUpdater implements Runnable {
        private long uploaded;
        private long totalSize;

        public ProgressUpdater(long uploaded, long totalSize) {
            this.uploaded = uploaded;
            this.totalSize = totalSize;
        }

        @Override
        public void run() {
            long ul = uploaded * 100;
            int val = (int) (ul / totalSize);
            listener.onProgress(val);
        }
    }
}
