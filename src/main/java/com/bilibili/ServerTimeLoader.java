package com.bilibili;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import bolts.Continuation;
import bolts.Task;
import tv.danmaku.bili.api2.call.BLASite;

/** The server's time, from the Date of an answer of the API host. */
public class ServerTimeLoader {
    private static final ServerTimeLoader INSTANCE = new ServerTimeLoader();

    public static ServerTimeLoader getInstance() {
        return INSTANCE;
    }

    public void load(Continuation<Long, Void> continuation, Executor executor) {
        Task.callInBackground(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return fetch();
            }
        }).onSuccess(continuation, executor);
    }

    /** The server's time in milliseconds, or 0 when it cannot be had. Blocks: not on the main thread. */
    public long getServerTime() {
        try {
            return fetch();
        } catch (IOException e) {
            return 0;
        }
    }

    private static long fetch() throws IOException {
        HttpURLConnection connection = HttpConnections.open(BLASite.HTTP_API_BILIBILI_COM + "/", BuildInfo.userAgent(), 6000, 6000);
        try {
            connection.getResponseCode();
            return connection.getDate();
        } finally {
            connection.disconnect();
        }
    }
}
