/*
 * Extends Exception, so callers must catch or declare it; it carries one int code, and three
 * values are defined below.
 */
package org.zenmenex.giant.core.error;

public class DownloadRuntimeException extends Exception {
    public static final int INVALID_STORAGE = 1;
    public static final int INVALID_STORAGE_SPACE = 2;
    public static final int NO_INTERNET = 3;

    private int mErrorCode;

    public DownloadRuntimeException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
