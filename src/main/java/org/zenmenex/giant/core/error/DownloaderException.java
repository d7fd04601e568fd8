/*
 * Checked exception with the same shape as DownloadException: an int error code plus an optional
 * message, which stays null under the one-argument constructor.
 */
package org.zenmenex.giant.core.error;

public class DownloaderException extends Exception {
    private int mErrorCode;
    private String mErrorMsg;

    public DownloaderException(int errorCode) {
        mErrorCode = errorCode;
    }

    public DownloaderException(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
