/*
 * Stand-in for the Downloader library (com.download.library): the listener of a download, called
 * on the main thread; by default it logs the result.
 */
package com.download.library;

import android.net.Uri;
import android.util.Log;

public class DownloadListenerAdapter implements DownloadingListener {

    public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
    }

    @Override
    public void onProgress(String url, long loaded, long length, long usedTime) {
    }

    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
        if (throwable != null) {
            Log.w("Downloader", "download failed: " + url, throwable);
        } else {
            Log.i("Downloader", "downloaded " + url + " to " + path);
        }
        return false;
    }
}
