/*
 * Mutable record of one data-loading attempt: the input args and tag, the loaded data, error
 * details, and a LoaderResult that starts at NotStart. Loader code records the outcome through the
 * mark methods or through retryAfter, which also stores a delay. isSucceeded reads that outcome.
 * hasData and isContextReady only test that data is non-null and ignore result.
 */
package com.bilibili.tv.tvplayer.storage.kvtdatabase;

import android.os.Bundle;

import com.bilibili.Checks;

/**
 * 数据加载器的一般抽象。
 */

public abstract class AbsDataLoaderContext<T> {
    public Bundle args;
    public T data;
    public Object tag;
    public String errorMessage;
    public Exception error;
    public long errorTime;
    public enum LoaderResult {
        NotStart,
        Succeeded,
        NeedRetry,
        NeedAbort
    }
    public LoaderResult result = LoaderResult.NotStart;
    public boolean aborted;

    /**
     * Delay in milliseconds, set only by retryAfter. markNeedRetry leaves any earlier value in
     * place.
     */
    public long retryDelay = 0;

    public AbsDataLoaderContext(Bundle args, Object tag) {
        this.args = args;
        this.tag = tag;
    }

    public boolean isSucceeded() {
        return result == LoaderResult.Succeeded;
    }

    /**
     * A null context yields false instead of throwing.
     */
    public static boolean isContextReady(AbsDataLoaderContext<?> context) {
        return context != null && context.hasData();
    }

    public boolean hasData() {
        return data != null;
    }

    public void checkDataReady() {
        Checks.checkState(hasData());
    }

    public void checkArgs() {
        Checks.checkNotNull(args);
    }

    public final void markSucceeded() {
        result = LoaderResult.Succeeded;
    }

    public final void markNeedRetry() {
        result = LoaderResult.NeedRetry;
    }

    public final void markNeedAbort() {
        result = LoaderResult.NeedAbort;
    }

    public final void retryAfter(long mills) {
        result = LoaderResult.NeedRetry;
        retryDelay = mills;
    }
}
