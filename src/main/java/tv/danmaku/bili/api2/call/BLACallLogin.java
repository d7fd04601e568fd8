/*
 * Logs in with a user id and password in these steps. It first fetches a hash and public key
 * through BLACallGetKey. It then RSA-encrypts the hash followed by the password to base64 and
 * sends it as a GET to the api host's login path, with an optional captcha. The JSON reply is
 * parsed into a BLAToken holding the mid and access key, and any failure is thrown as a
 * BiliApiException.
 */
package tv.danmaku.bili.api2.call;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.entity.BLAToken;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.api2.utility.RSAEncrypter;
import tv.danmaku.bili.http.HttpManager;

public class BLACallLogin {

    public final static String AMODE_EMAIL = "email";

    public final static String AMODE_TEL = "tel";

    public final static String AMODE_UID = "uid";

    public final static String AMODE_USERNAME = "username";

    public final static String AMODE_USERNAME_OR_EMAIL = "user_email";

    public static BLAToken call(Context context, String username, String pwd, String verifyCode, int verifyResid, String loginAccountMode)
            throws BiliApiException {

        BLAUriBuilder builder = BLAUriBuilder.parse(BLASite.HTTPS_API_BILIBILI_COM);
        builder.path("login");
        builder.appendQueryParameter("type", "json");
        builder.appendQueryParameter("userid", username);
        {
            try {
                // rsa[0] holds the hash and rsa[1] the base64 public key body.
                String[] rsa = BLACallGetKey.call(context);
                // The hash is prepended before encryption. For example, hash "h1" and password
                // "abc" give the plaintext "h1abc".
                String cypher = RSAEncrypter.encryp2Base64(String.format("%s%s", rsa[0], pwd), rsa[1]);
                if (cypher != null) {
                    DebugLog.v(null, "Encrypted pwd");
                    pwd = cypher;
                } else {
                    // This exception is caught just below and wrapped again like any other
                    // encryption error.
                    throw new BiliApiException("encrypt pwd failed");
                }
            } catch (Exception e) {
                // 如果加密出错，就不登陆
                throw new BiliApiException(e);
            }
        }
        // By this point pwd holds the ciphertext, so the plain password is never put into the URL.
        builder.appendQueryParameter("pwd", pwd);
        // The captcha parameter is sent only when a code was given.
        if (!TextUtils.isEmpty(verifyCode))
            builder.appendQueryParameter("captcha", verifyCode);

        BLAToken token = new BLAToken();
        try {
            HttpGet get = builder.buildHttpGet();
            final String rsp = HttpManager.executeForString(context, get);
            // A rejected login still returns text, and parseJSONObject turns it into an exception.
            return parseJSONText(rsp);
        } catch (UnsupportedEncodingException e) {
            throw new BiliApiException(e);
        } catch (IOException e) {
            throw new BiliApiException(e);
        } catch (HttpException e) {
            throw new BiliApiException(e);
        }
    }

    /**
     * Only JSONException is wrapped here. The "invalid json" BiliApiException and any thrown by
     * parseJSONObject propagate unchanged.
     */
    public static BLAToken parseJSONText(String text) throws BiliApiException {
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
        }
    }

    public static BLAToken parseJSONObject(JSONObject jObject) throws BiliApiException {
        BLAToken token = new BLAToken();
        token.mMid = jObject.optString("mid");
        token.mAccessKey = jObject.optString("access_key");

        // A token is accepted only when both mid and access_key are present. Otherwise the
        // server's "code" (default -1) and "message" are thrown, with the whole response appended
        // for diagnosis.
        if (TextUtils.isEmpty(token.mMid) || TextUtils.isEmpty(token.mAccessKey)) {
            int code = jObject.optInt("code", -1);
            String msg = jObject.optString("message", "invalid response");
            throw new BiliApiException(code, msg + " " + jObject);
        }

        return token;
    }

}
