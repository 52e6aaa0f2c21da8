/*
 * Stand-in for the Downloader library (com.download.library): progress reports, made on the
 * main thread.
 */
package com.download.library;

public interface DownloadingListener {

    /** Marks a report that arrives on the main thread. */
    @interface MainThread {
    }

    @MainThread
    void onProgress(String url, long loaded, long length, long usedTime);
}
