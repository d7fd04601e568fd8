/*
 * Checked exception that carries an int error code and an optional message of its own; the message
 * stays null when the one-argument constructor is used.
 */
package org.zenmenex.giant.core.error;

public class DownloadException extends Exception {
    private int mErrorCode;
    private String mErrorMsg;

    public DownloadException(int errorCode) {
        mErrorCode = errorCode;
    }

    public DownloadException(int errorCode, String errorMsg) {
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
