/*
 * Posts one danmaku comment to the comment endpoint as a URL-encoded UTF-8 form. The short
 * overload fills in medium text size, color 0x00FFFFFF and the left-flying mode, then calls the
 * full overload. That overload attaches the stored login token when it is complete, builds the
 * form and sends it through HttpManager. The response text is only logged and is not checked here.
 */
package tv.danmaku.bili.api;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAToken;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpManager;
import org.apache.http.util.TextUtils;

public class BiliApiDanmakuSender {
    private static final String TAG            = BiliApiDanmakuSender.class.getSimpleName();
    private static final boolean ENABLE_VERBOSE = true;

    public static void sendDanmaku(Context context, String cid, String message, int playTimeMS) throws IOException, HttpException {
        sendDanmaku(context, cid, BiliApi.TEXT_SIZE_MEDIUM, message, playTimeMS, 0x00FFFFFF, BiliApi.COMMENT_TYPE_FLY_TO_LEFT);
    }

    public static void sendDanmaku(Context context, String cid, int fontSize, String message, int playTimeMS, int color, int mode) throws IOException, HttpException {
        // Play time is sent in seconds as a decimal, so 12345 ms becomes "12.345".
        double playTimeInSeconds = (double)playTimeMS / (double)1000.0;

        BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
        builder.path("comment/post");

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

        BLAToken token = BLAClient.defaultClient(context).loadToken();
        // The access key and mid must both be non-empty; otherwise the post is sent without login
        // fields.
        if (token != null && !TextUtils.isEmpty(token.mAccessKey) && !TextUtils.isEmpty(token.mMid)) {
            builder.setAccessKey(token.mAccessKey);
            nameValuePairs.add(new BasicNameValuePair("mid",      token.mMid));
        }

        nameValuePairs.add(new BasicNameValuePair("type",     "json"));
        nameValuePairs.add(new BasicNameValuePair("cid",      cid));
        nameValuePairs.add(new BasicNameValuePair("playTime", String.valueOf(playTimeInSeconds)));
        // Color is sent as a decimal integer, so the default 0x00FFFFFF becomes "16777215".
        nameValuePairs.add(new BasicNameValuePair("color",    String.valueOf(color)));
        nameValuePairs.add(new BasicNameValuePair("msg",      message));
        nameValuePairs.add(new BasicNameValuePair("fontsize", String.valueOf(fontSize)));
        nameValuePairs.add(new BasicNameValuePair("mode",     String.valueOf(mode)));
        nameValuePairs.add(new BasicNameValuePair("pool",     "0"));

        HttpPost httpRequest = builder.buildHttpPost();
        httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

        String response =  HttpManager.executeForString(context, httpRequest);
        if (ENABLE_VERBOSE) {
            DebugLog.v(TAG, response);
        }
    }
}
