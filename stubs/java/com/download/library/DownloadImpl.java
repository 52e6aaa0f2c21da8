/*
 * Stand-in for the Downloader library (com.download.library), which no registry here serves:
 * the entry point that makes download requests.
 */
package com.download.library;

import android.content.Context;

public class DownloadImpl {

    private static final DownloadImpl sInstance = new DownloadImpl();

    public static DownloadImpl getInstance() {
        return sInstance;
    }

    public ResourceRequest with(Context context) {
        return new ResourceRequest(context);
    }
}
