/*
 * Requests the login key material from the secure host with GET login?act=getkey and returns it as
 * a two-element array of {hash, key}. BLACallLogin uses this pair to encrypt the password.
 * Network, HTTP and parsing failures all reach the caller wrapped in a BiliApiException.
 */
package tv.danmaku.bili.api2.call;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpManager;

public class BLACallGetKey {

    public static String[] call(Context context) throws BiliApiException {
        BLAUriBuilder builder = BLAUriBuilder.parse(BLASite.HTTPS_SECURE_BILIBILI_COM);
        builder.path("login");
        builder.appendQueryParameter("act", "getkey");
        try {
            HttpGet httpRequest = builder.buildHttpGet();
            final String rsp = HttpManager.executeForString(context, httpRequest);
            return parseJSONText(rsp);
        } catch (IOException e) {
            throw new BiliApiException(e);
        } catch (HttpException e) {
            throw new BiliApiException(e);
        }
    }

    /**
     * Throws on empty text, or when the top-level JSON value is not an object, such as an array.
     */
    public static String[] parseJSONText(String text) throws BiliApiException {
        if (TextUtils.isEmpty(text)) {
            throw new BiliApiException("empty response");
        }
        try {
            final JSONTokener tokener = new JSONTokener(text);
            final Object oResponse = tokener.nextValue();
            if (oResponse == null || !(oResponse instanceof JSONObject))
                throw new BiliApiException("invalid json");

            final JSONObject jObject = (JSONObject) oResponse;
            return parseJSONObject(jObject);

        } catch (JSONException e) {
            throw new BiliApiException(e);
        } catch (Exception e) {
            throw new BiliApiException(e);
        }
    }

    private static String[] parseJSONObject(JSONObject jObject) {
        // optString yields an empty string for a missing field, so neither array element is ever
        // null.
        String hash = jObject.optString("hash");
        String key = jObject.optString("key");
        // Strips the PEM header and footer lines, leaving only the base64 body. For example,
        // "-----BEGIN PUBLIC KEY-----\nABC\n-----END PUBLIC KEY-----\n" becomes "ABC". The footer
        // is removed only when it ends in a newline.
        key = key.replaceFirst("-----BEGIN PUBLIC KEY-----\n", "");
        key = key.replace("\n-----END PUBLIC KEY-----\n", "");
        return new String[] {hash, key};
    }

}
