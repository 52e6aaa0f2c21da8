/*
 * Stand-in for the Downloader library (com.download.library): one download. It fetches the
 * address over HTTP on its own thread, tries again up to the retry count, writes the file into the
 * app's own storage and reports start, progress and result on the main thread.
 */
package com.download.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ResourceRequest extends Extra {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    ResourceRequest(Context context) {
        mContext = context;
    }

    public ResourceRequest url(String url) {
        mUrl = url;
        return this;
    }

    /** Reports progress after every block read instead of once a second. */
    public ResourceRequest quickProgress() {
        mQuickProgress = true;
        return this;
    }

    /** Headers with an empty name are not sent. */
    public ResourceRequest addHeader(String name, String value) {
        if (name != null && !name.isEmpty()) {
            mHeaders.put(name, value);
        }
        return this;
    }

    public ResourceRequest setEnableIndicator(boolean enableIndicator) {
        mEnableIndicator = enableIndicator;
        return this;
    }

    public ResourceRequest autoOpenIgnoreMD5() {
        mAutoOpenIgnoreMD5 = true;
        return this;
    }

    public ResourceRequest setRetry(int retry) {
        mRetry = retry;
        return this;
    }

    /** The longest wait, in milliseconds, for the connection or the next block. */
    public ResourceRequest setBlockMaxTime(long blockMaxTime) {
        mBlockMaxTime = blockMaxTime;
        return this;
    }

    public void enqueue(final DownloadListenerAdapter listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long begin = System.currentTimeMillis();
                Throwable error = null;
                File file = null;
                for (int attempt = 0; attempt <= mRetry; attempt++) {
                    try {
                        file = fetch(listener, begin);
                        error = null;
                        break;
                    } catch (IOException e) {
                        error = e;
                    }
                }
                final Throwable result = error;
                final Uri path = file == null ? null : Uri.fromFile(file);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result, path, mUrl, ResourceRequest.this);
                    }
                });
            }
        }, "Downloader").start();
    }

    private File fetch(final DownloadListenerAdapter listener, final long begin) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        conn.setConnectTimeout((int) mBlockMaxTime);
        conn.setReadTimeout((int) mBlockMaxTime);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + mUrl);
            }
            final String userAgent = conn.getRequestProperty("User-Agent");
            final String disposition = conn.getHeaderField("Content-Disposition");
            final String mimetype = conn.getContentType();
            final long length = conn.getContentLengthLong();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(mUrl, userAgent, disposition, mimetype, length, ResourceRequest.this);
                }
            });
            File dir = new File(mContext.getFilesDir(), "download");
            dir.mkdirs();
            File file = new File(dir, URLUtil.guessFileName(mUrl, disposition, mimetype));
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long loaded = 0;
                long reported = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    final long now = System.currentTimeMillis();
                    if (mQuickProgress || now - reported >= 1000) {
                        reported = now;
                        final long done = loaded;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(mUrl, done, length, now - begin);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }
}
