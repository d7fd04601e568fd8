package com.bilibili;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.util.ApiError;
import com.bilibili.api.category.TagListApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api.LibBili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    private StandInServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = SiteApi.register(new StandInServer());
        mServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Keeps what the call answered, on the main thread. */
    static class Answer<T> implements Callback<T> {
        T mResult;
        VolleyError mError;
        boolean mDone;

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void onError(VolleyError error) {
            mError = error;
            mDone = true;
        }

        @Override
        public void onSuccess(T result) {
            mResult = result;
            mDone = true;
        }

        Answer<T> await() throws InterruptedException {
            // At most 200 rounds of 20 ms, about four seconds. If time runs out, await returns
            // anyway with mDone false, and the asserts then see null fields.
            for (int i = 0; i < 200 && !mDone; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Test
    public void errorCodeReachesTheCallbackAsApiError() throws Exception {
        Answer<Void> answer = new Answer<Void>();
        AccountManager.authService(mContext).logout("no-such-key", answer);
        VolleyError error = answer.await().mError;
        assertTrue(error instanceof ApiError);
        // The error code the server sent, here -101, must arrive unchanged in ApiError.mCode.
        assertEquals(-101, ((ApiError) error).mCode);
    }

    @Test
    public void keptAnswerIsServedWithoutConnection() throws Exception {
        Answer<IndexedResult<List<String>>> first = new Answer<IndexedResult<List<String>>>();
        TagListApi.fetchTags(mContext, first);
        assertTrue(first.await().mResult.get(1).contains("MAD"));
        mServer.stop();
        // The kept answer (under its URL) has expired.
        String key = "http://api.video.example/tags/hot_tags?appkey=" + LibBili.getAppKey() + "&platform=android";
        // Rewrites the entry under the same key with the same data and -1 as the last argument.
        // The second fetch runs with the server stopped, so it can only be answered from this
        // entry.
        ApiCache.getInstance(mContext).put(key, ApiCache.getInstance(mContext).get(key).data, -1);
        Answer<IndexedResult<List<String>>> offline = new Answer<IndexedResult<List<String>>>();
        TagListApi.fetchTags(mContext, offline);
        assertTrue(offline.await().mResult.get(1).contains("MAD"));
    }
}
