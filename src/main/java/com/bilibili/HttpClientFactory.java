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
    /**
     * A started queue; results are handed over on the main thread when mainThread is set, else on
     * the network thread.
     */
    public static RequestQueue create(Context context, boolean mainThread) {
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return HttpManager.resolveUrl(originalUrl);
            }
        });
        ExecutorDelivery delivery = mainThread ? new ExecutorDelivery(new Handler(Looper.getMainLooper())) : new ExecutorDelivery(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(stack), 2, delivery);
        queue.start();
        return queue;
    }
}
