/*
 * Keeps one lazily created shared instance that forwards each report(tag, message) to the callback
 * set through setCallback; without a callback, reports are silently dropped.
 */
package com.bilibili.lua;

public class BLReportWrapper {
    private ReportCallback mCallback;
    private static BLReportWrapper sReportWrapper;

    public static BLReportWrapper get() {
        if (sReportWrapper == null) {
            sReportWrapper = new BLReportWrapper();
        }
        return sReportWrapper;
    }

    public void report(String tag, String message) {
        if (mCallback != null) {
            mCallback.report(tag, message);
        }
    }

    public void setCallback(ReportCallback callback) {
        mCallback = callback;
    }

    public interface ReportCallback {
        void report(String tag, String message);
    }
}
