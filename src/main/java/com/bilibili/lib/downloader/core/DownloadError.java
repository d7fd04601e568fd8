/*
 * Checked exception that carries an integer error code alongside the message and an optional
 * cause. getErrorCode returns the code.
 */
package com.bilibili.lib.downloader.core;

public class DownloadError extends Exception {

    /**
     * The field is package-private, so code in this package can read or change it directly.
     */
    int mErrorCode;

    public DownloadError(int errorCode, String msg) {
        super(msg);
        mErrorCode = errorCode;
    }

    public DownloadError(int errorCode, String msg, Throwable cause) {
        super(msg, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
