/*
 * Checked exception for a failed HTTP request that can carry a numeric error code and message next
 * to the usual detail message and cause.
 */
package com.bilibili.okretro;

/**
 * <p>Http请求的错误</p>
 */
public class BiliHttpException extends Exception {

    public int errorCode;
    public String errorMsg;

    public BiliHttpException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The detail message joins code and message with a space, so 404 and "Not Found" give "404 Not
     * Found". The other constructors leave errorCode at 0 and errorMsg null.
     */
    public BiliHttpException(int errCode, String errMsg) {
        this(errCode + " " + errMsg);
        errorCode = errCode;
        errorMsg = errMsg;
    }

    public BiliHttpException(Throwable cause) {
        super(cause);
    }

    public BiliHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
