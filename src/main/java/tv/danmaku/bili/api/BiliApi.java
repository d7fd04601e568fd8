/*
 * Shared helpers and constants for the HTTP API layer. They cover the request identity (user agent
 * plus platform and appkey form fields), sort-order enums that map to query text, danmaku mode,
 * text-size and expiry constants, and JSON utilities. A response goes through checkApiResponse to
 * get a root JSONObject. getBiliArray then turns a list field into JSONObjects, whether the server
 * sent a JSON array or an object keyed "0", "1" and so on. raiseApiException turns an error body
 * into a BiliApiException.
 */
package tv.danmaku.bili.api;

import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.android.util.StringHelper;
import tv.danmaku.bili.api.exception.BiliApiException;
import org.apache.commons.lang3.StringEscapeUtils;

public class BiliApi {
    // UA
    public static final String BILI_HTTP_UA_BILIAPI  = "Mozilla/5.0 BiliDroid/2.7.1 (dev@mail.example)";

    // QueryParams
    public static final String QP_APPKEY   = "appkey";
    /**
     * Resolved once when the class is initialised, so every later form or query uses the same key.
     */
    public static final String QP_APPKEY__VALUE = LibBili.getAppKey();
    public static final String QP_PLATFORM = "platform";

    public static final String QP_PLATFORM__ANDROID = "android";
    public static final String QP_PLATFORM__IOS = "ios";

    // Sort
    public static enum ListOrder {
        LOCAL_DEFAULT("local_default"),	// 当地排行
        DEFAULT("default"),				// 综合排序
        NEW("new"),						// 最新发布
        HOT("hot"),						// 最多点击
        DAMKU("damku"),					// 最多弹幕
        STOW("stow"),					// 最多收藏
        COIN("promote"),				// 最多投币
        CREDIT("comment"),				// 最新评论
        REVIEW("review");				// 最多回复

        private String mText;

        ListOrder(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        /**
         * Matching ignores case, so "HOT" or "hot" returns HOT; null, empty or unknown text
         * returns defValue. COIN and CREDIT match "promote" and "comment", not their constant
         * names.
         */
        public static ListOrder getValueOf(String string, ListOrder defValue) {
            if (!TextUtils.isEmpty(string)) {
                for (ListOrder listOrder : ListOrder.values()) {
                    if (listOrder.mText.equalsIgnoreCase(string)) {
                        return listOrder;
                    }
                }
            }

            return defValue;
        }
    }

    public static enum SearchOrder {
        LOCAL_DEFAULT(""),			// 当地排行
        DEFAULT("default"),			// 综合排序
        RANKLEVEL("ranklevel"),		// 最高等级
        SENDDATE("senddate"),		// 最新投稿
        PUBDATE("pubdate"),			// 最新发布
        CLICK("click"),				// 最多点击
        SCORES("scores"),			// 最多评论
        DM("dm"),					// 最多弹幕
        STOW("stow");				// 最多收藏

        private String mText;

        SearchOrder(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        /**
         * LOCAL_DEFAULT's text is empty, and empty input returns defValue early, so this lookup
         * yields LOCAL_DEFAULT only when it is passed as defValue.
         */
        public static SearchOrder getValueOf(String string, SearchOrder defValue) {
            if (!TextUtils.isEmpty(string)) {
                for (SearchOrder listOrder : SearchOrder.values()) {
                    if (listOrder.mText.equalsIgnoreCase(string)) {
                        return listOrder;
                    }
                }
            }

            return defValue;
        }
    }

    public static final int COMMENT_TYPE_FLY_TO_LEFT   = 1;
    public static final int COMMENT_TYPE_BOTTOM        = 4;
    public static final int COMMENT_TYPE_TOP           = 5;
    public static final int COMMENT_TYPE_FLY_TO_RIGHT  = 6;
    public static final int COMMENT_TYPE_ABSOLUTE      = 7;
    public static final int COMMENT_TYPE_SCRIPT        = 8;

    public static final int TEXT_SIZE_6          = 6;
    public static final int TEXT_SIZE_SMALL      = 18;
    public static final int TEXT_SIZE_MEDIUM     = 25;
    public static final int TEXT_SIZE_LARGE      = 36;

    /**
     * Expiry values are in seconds: a day is 86400, a week 604800 and a thirty-day month 2592000.
     */
    public static final int EXPIRE_IN_NO_TIME  = 0;
    public static final int EXPIRE_IN_A_DAY    = 86400;
    public static final int EXPIRE_IN_A_WEEK   = 86400 * 7;
    public static final int EXPIRE_IN_A_MONTH  = 86400 * 30;

    /**
     * Appends to a form the caller is building and keeps existing entries, so calling it twice
     * adds duplicate fields.
     */
    public static void buildBiliApiFormData(ArrayList<BasicNameValuePair> formData) {
        formData.add(new BasicNameValuePair(QP_PLATFORM, QP_PLATFORM__ANDROID));
        formData.add(new BasicNameValuePair(QP_APPKEY, QP_APPKEY__VALUE));
    }

    /**
     * With withSystemUserAgent, the fixed agent is followed by a space and the JVM's http.agent
     * property when that property is set; otherwise the fixed agent is sent alone.
     */
    public static void buildBiliApiRequest(HttpRequestBase request, boolean withSystemUserAgent) {
        // User-Agent
        if (withSystemUserAgent) {
            String systemUserAgent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(systemUserAgent)) {
                request.addHeader("User-Agent", BILI_HTTP_UA_BILIAPI);
            } else {
                request.addHeader("User-Agent", BILI_HTTP_UA_BILIAPI + " " + systemUserAgent);
            }
        } else {
            request.addHeader("User-Agent", BILI_HTTP_UA_BILIAPI);
        }

        // Accept-Encoding
        request.addHeader("Accept-Encoding", "gzip, deflate");
    }

    /**
     * Null, or text without '&', is returned as is. Uppercase entity spellings are rewritten first
     * and the library pass decodes the rest, so "&AMP;lt;" becomes "&lt;" and then "<". If
     * anything throws, the text keeps whichever replacements already ran.
     */
    public static String UnescapeXML(String text) {
        if (null != text && -1 != text.indexOf('&')) {
            try {
                text = text.replace("&AMP;", "&");
                text = text.replace("&GT;", ">");
                text = text.replace("&LT;", "<");
                text = text.replace("&QUOT;", "\"");
                text = text.replace("&APOS;", "'");
                text = StringEscapeUtils.unescapeHtml4(text);
                text = StringHelper.dup(text);
            } catch (Exception e) {
                text = StringHelper.dup(text);
            }
        }

        return text;
    }

    /**
     * Non-object elements are skipped, so [{"a":1}, 5] yields one entry. A null array returns null
     * rather than an empty list.
     */
    public static ArrayList<JSONObject> getJsonArray(JSONArray jArray) {
        ArrayList<JSONObject> oArray = new ArrayList<JSONObject>();
        if (jArray != null) {
            int listSize = jArray.length();
            JSONObject jElem;
            for (int i = 0; i < listSize; i++) {
                jElem = jArray.optJSONObject(i);
                if (jElem != null) {
                    oArray.add(jElem);
                }
            }

            return oArray;
        }

        return null;
    }

    /**
     * Only keys "0" up to length minus one are read, in order. For {"0":{...},"x":{...}} the
     * length is 2, so "0" and "1" are looked up and the entry under "x" is never returned. Null
     * input returns null.
     */
    public static ArrayList<JSONObject> getJsonMapValues(JSONObject jMap) {
        ArrayList<JSONObject> oArray = new ArrayList<JSONObject>();
        if (jMap != null) {
            int count = jMap.length();
            JSONObject jElem;
            for (int i = 0; i < count; i++) {
                jElem = jMap.optJSONObject(String.valueOf(i));
                if (jElem != null) {
                    oArray.add(jElem);
                }
            }

            return oArray;
        }

        return null;
    }

    /**
     * Prefers an array under targetName and falls back to an object of numbered keys. An empty
     * targetName treats parent itself as that object. Returns null when neither form is present.
     */
    public static ArrayList<JSONObject> getBiliArray(JSONObject parent, String targetName) {
        JSONArray jList = parent.optJSONArray(targetName);
        if (jList != null) {
            return BiliApi.getJsonArray(jList);
        } else {
            JSONObject jMap = parent;
            if (!TextUtils.isEmpty(targetName)) {
                jMap = parent.optJSONObject(targetName);
            }

            if (jMap != null) {
                return BiliApi.getJsonMapValues(jMap);
            }
        }

        return null;
    }

    /**
     * Only a JSON object counts as valid. An array or a bare value raises "invalid json", and
     * parse errors are rethrown wrapped in BiliApiException.
     */
    public static JSONObject checkApiResponse(String rsp) throws BiliApiException {
        if (TextUtils.isEmpty(rsp)) {
            throw new BiliApiException("empty response");
        }

        try {
            Object oResponse = new JSONTokener(rsp).nextValue();
            if (oResponse == null
                    || !(oResponse instanceof JSONObject)) {
                throw new BiliApiException("invalid json");
            }

            return (JSONObject) oResponse;
        } catch (JSONException e) {
            throw new BiliApiException(e);
        }
    }

    /**
     * Always throws. A body without "code" gives -1 and one without "message" gives "invalid
     * response"; null input throws with code -1 alone.
     */
    public static void raiseApiException(JSONObject jObject) throws BiliApiException {
        if (null == jObject) {
            throw new BiliApiException(-1);
        }

        int code = jObject.optInt("code", -1);
        String msg = jObject.optString("message", "invalid response");
        throw new BiliApiException(code, msg);
    }
}
