/*
 * Stand-in for the Downloader library (com.download.library): the settings of one download,
 * handed to the listener with each report.
 */
package com.download.library;

import java.util.LinkedHashMap;
import java.util.Map;

public class Extra {
    protected String mUrl;
    protected final Map<String, String> mHeaders = new LinkedHashMap<>();
    protected int mRetry;
    protected long mBlockMaxTime;
    protected boolean mQuickProgress;
    // Kept without effect: the stand-in posts no notification and opens no file.
    protected boolean mEnableIndicator;
    protected boolean mAutoOpenIgnoreMD5;
}
