/*
 * Loads the promo list from a URL the caller supplies and parses each "list" entry into a
 * BiliPromo. The String overload parses raw text into an object first, so stored responses take
 * the same path as fetched ones.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

public class BiliPromoListResolver {
    private static final boolean ENABLE_VERBOSE = false;
    private static final String TAG = BiliPromoListResolver.class.getSimpleName();

    public static BiliPromoList getPromoList(Context context, String url, HttpCacheSaver cacheSaver) throws IOException, JSONException, HttpException, BiliApiException {
        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, url, cacheSaver);
        return parsePromoList(context, jRoot);
    }

    public static BiliPromoList parsePromoList(Context context, JSONObject jRoot) throws IOException, JSONException, BiliApiException {
        // "version" defaults to 0 when absent, so only an explicit negative value fails, and that
        // value becomes the exception code.
        int jVersion = jRoot.optInt("version", 0);
        if (jVersion < 0) {
            throw new BiliApiException(jVersion, jRoot.optString("error"));
        }

        BiliPromoList promoList = new BiliPromoList();
        // The list's version comes from the separate key "ver", read as 0 when missing, not from
        // the "version" value checked above.
        promoList.mVersion = jRoot.optInt("ver");

        ArrayList<JSONObject> jList = BiliApi.getBiliArray(jRoot, "list");
        if (jList != null) {
            for (JSONObject jData: jList) {
                // Null entries are skipped, so the resulting list can be shorter than the array.
                if (jData != null) {
                    BiliPromo promo = new BiliPromo();
                    promo.setJSONDataFromPromoApi(jData);
                    promoList.mList.add(promo);
                }
            }
        }
        return promoList;
    }

    public static BiliPromoList parsePromoList(Context context, String response) throws IOException, JSONException, BiliApiException {
        if (TextUtils.isEmpty(response)) {
            throw new JSONException("empty response");
        }

        Object oRoot = new JSONTokener(response).nextValue();
        if (!JSONObject.class.isInstance(oRoot)) {
            throw new JSONException("failed to parse response");
        }

        JSONObject jRoot = JSONObject.class.cast(oRoot);
        return parsePromoList(context, jRoot);
    }
}
