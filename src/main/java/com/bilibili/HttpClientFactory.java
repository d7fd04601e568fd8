package com.bilibili;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.concurrent.Executor;

import tv.danmaku.bili.http.HttpManager;

/**
 * Makes the Volley queues that the API clients send on. Every URL goes through
 * HttpManager.resolveUrl.
 */
public class HttpClientFactory {
    private static RequestQueue sMainThreadQueue;
    private static RequestQueue sNetworkThreadQueue;

    /**
     * The started queue whose results are handed over on the main thread when mainThread is set,
     * else on the network thread. Each kind is made once and shared, so that building a client
     * does not start more network threads.
     */
    public static synchronized RequestQueue create(Context context, boolean mainThread) {
        if (mainThread && sMainThreadQueue == null)
            sMainThreadQueue = newQueue(new ExecutorDelivery(new Handler(Looper.getMainLooper())));
        if (!mainThread && sNetworkThreadQueue == null)
            sNetworkThreadQueue = newQueue(new ExecutorDelivery(new Executor() {
                @Override
                public void execute(Runnable command) {
                    command.run();
                }
            }));
        return mainThread ? sMainThreadQueue : sNetworkThreadQueue;
    }

    private static RequestQueue newQueue(ExecutorDelivery delivery) {
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return HttpManager.resolveUrl(originalUrl);
            }
        });
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(stack), 2, delivery);
        queue.start();
        return queue;
    }
}
