/*
 * Fetches a special topic with its seasons by spid and parses it into a BiliTopicSeasonList.
 * getTopic builds the sp request with type=json, the spid and the current token. It runs the
 * request through HttpManager with the cache saver and passes the root object to parseTopic.
 * parseTopic rejects replies without a positive spid before the list reads the object, and the
 * String overload turns raw text into the same root object first.
 */
package tv.danmaku.bili.api;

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
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

public class BiliTopicSeasonListResolver {

	public static BiliTopicSeasonList getTopic(Context context, String spid, HttpCacheSaver cacheSaver) throws IOException,
	        JSONException, HttpException, BiliApiException {
		BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
		builder.path("sp");
		builder.setCurrentToken(context);
		builder.appendQueryParameter("type", "json");
		builder.appendQueryParameter("spid", spid);

		HttpGet httpGet = builder.buildHttpGet();
		JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpGet, cacheSaver);
		return parseTopic(context, jRoot);
	}

	public static BiliTopicSeasonList parseTopic(Context context, JSONObject jRoot) throws IOException, JSONException,
	        BiliApiException {
		// The returned spid is the success check and also becomes the error code: a missing spid
		// throws with code -1, and a spid of 0 throws with code 0.
		int spid = jRoot.optInt("spid", -1);
		if (spid <= 0) {
			throw new BiliApiException(spid, jRoot.optString("error"));
		}

		BiliTopicSeasonList list = new BiliTopicSeasonList();
		list.setJSONDataFromSpApi(context, jRoot);
		return list;
	}

	public static BiliTopicSeasonList parseTopic(Context context, String data) throws IOException, JSONException,
	        BiliApiException {
		// Empty text and a top-level value that is not an object both throw JSONException before
		// parseTopic runs.
		if (TextUtils.isEmpty(data))
			throw new JSONException("empty response");
		Object oRoot = new JSONTokener(data).nextValue();
		if (!JSONObject.class.isInstance(oRoot))
			throw new JSONException("failed to parse response");
		JSONObject jRoot = (JSONObject) oRoot;
		return parseTopic(context, jRoot);
	}
}
