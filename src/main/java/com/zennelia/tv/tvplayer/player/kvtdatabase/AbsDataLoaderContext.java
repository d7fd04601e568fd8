/*
 * Holds the state of one data load: the loaded data of type T, the caller's extras bundle and tag,
 * and a result flag. The flag starts as NotStart and is changed only through the final setters and
 * scheduleRetry, which also stores the retry delay. A context counts as ready once data is
 * non-null, whatever the result flag says.
 */
package com.zennelia.tv.tvplayer.player.kvtdatabase;

import android.os.Bundle;

import com.bilibili.Preconditions;

public abstract class AbsDataLoaderContext<T> {

    public enum LoaderResult {
        NotStart, Succeeded, NeedRetry, NeedAbort;
    }

    public AbsDataLoaderContext(Bundle extras, Object obj) {
        mResult = LoaderResult.NotStart;
        mRetryDelay = 0L;
        this.extras = extras;
        tag = obj;
    }

    public boolean isSucceeded() {
        return mResult == LoaderResult.Succeeded;
    }

    /**
     * Accepts null, so callers can test a context that may not exist yet; it returns false for
     * null or for a context whose data is still null.
     */
    public static boolean isReady(AbsDataLoaderContext<?> loadercontext) {
        return loadercontext != null && loadercontext.hasData();
    }

    public boolean hasData() {
        return data != null;
    }

    public void checkData() {
        Preconditions.checkState(hasData());
    }

    public void checkExtras() {
        Preconditions.checkNotNull(extras);
    }

    public final void setSucceeded() {
        mResult = LoaderResult.Succeeded;
    }

    public final void setNeedRetry() {
        mResult = LoaderResult.NeedRetry;
    }

    public final void setNeedAbort() {
        mResult = LoaderResult.NeedAbort;
    }

    /**
     * Sets the same NeedRetry state as setNeedRetry and also records the delay; setNeedRetry alone
     * keeps any delay stored earlier.
     */
    public final void scheduleRetry(long l) {
        mResult = LoaderResult.NeedRetry;
        mRetryDelay = l;
    }

    public boolean cancelled;
    public T data;
    public String errorMessage;
    public Bundle extras;
    public Exception lastException;
    public long length;
    public Object tag;

    public LoaderResult mResult;
    public long mRetryDelay;
}
