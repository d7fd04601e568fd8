package com.bilibili;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;

/**
 * Runs Volley requests of the app's APIs on one queue. fetch blocks, so it is called off the main
 * thread.
 */
public class ApiClient {
    private static ApiClient sInstance;
    private final RequestQueue mQueue;

    private ApiClient(Context context) {
        // Results are handed over on the network thread, to the caller waiting in fetch.
        mQueue = HttpClientFactory.create(context, false);
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (sInstance == null)
            sInstance = new ApiClient(context.getApplicationContext());
        return sInstance;
    }

    /** Runs the request and returns its result, or throws its error. */
    public <T> T fetch(FetchRequest<T> request) throws VolleyError {
        RequestFuture<T> future = RequestFuture.newFuture();
        request.mFuture = future;
        future.setRequest(mQueue.add(request));
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof VolleyError ? (VolleyError) e.getCause() : new VolleyError(e.getCause());
        } catch (InterruptedException e) {
            throw new VolleyError(e);
        }
    }

    /** A request whose result goes to the caller of fetch. */
    public abstract static class FetchRequest<T> extends Request<T> {
        RequestFuture<T> mFuture;

        protected FetchRequest(int method, String url) {
            super(method, url, null);
        }

        @Override
        protected void deliverResponse(T response) {
            mFuture.onResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            mFuture.onErrorResponse(error);
        }
    }
}
