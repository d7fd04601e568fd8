/*
 * Calls the special-topic endpoints to add or remove a topic and to page through topic lists, and
 * each request carries the current token. add and delete only check the reply and throw
 * BiliApiException when it is null or has a nonzero code. The two list getters differ only in the
 * attention=1 parameter. Both share parseFavoriteSpVideoList, which wraps each entry's
 * BiliSpecialData in a BiliVideoData.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

public class BiliSpVideoApi {

	private static final boolean ENABLE_VERBOSE = false;
	private static final String TAG = BiliSpVideoApi.class.getSimpleName();

	public static void add(Context context, int spid) throws IOException, HttpException, BiliApiException,
	        JSONException {

		BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
		builder.path("sp/attention");
		builder.setCurrentToken(context);
		// The same spid is sent under both the spid and id parameter names.
		builder.appendQueryParameter("spid", String.valueOf(spid));
		builder.appendQueryParameter("id", String.valueOf(spid));

		HttpGet httpGet = builder.buildHttpGet();
		JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpGet);
		// A null reply is reported as code -1. optInt returns 0 when code is missing, so a reply
		// without a code counts as success.
		if (jRoot != null) {
			int code = jRoot.optInt("code");
			if (code != 0) {
				throw new BiliApiException(code, jRoot.optString("error"));
			}
		} else {
			throw new BiliApiException(-1, null);
		}
	}

	public static void delete(Context context, int spid) throws IOException, HttpException, BiliApiException,
	        JSONException {
		BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
		builder.path("sp/del");
		builder.setCurrentToken(context);
		builder.appendQueryParameter("spid", String.valueOf(spid));
		builder.appendQueryParameter("id", String.valueOf(spid));

		HttpGet httpGet = builder.buildHttpGet();
		JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpGet);
		if (jRoot != null) {
			int code = jRoot.optInt("code");
			if (code != 0) {
				throw new BiliApiException(code, jRoot.optString("error"));
			}
		} else {
			// Unlike add, this passes no message for the null-reply case.
			throw new BiliApiException(-1);
		}
	}

	public static BiliVideoDataList getAttensionSpList(Context context, int pn, int pagesize, HttpCacheSaver cacheSaver)
	        throws IOException, HttpException, JSONException, BiliApiException {
		BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
		builder.path("sp/list");
		builder.setCurrentToken(context);
		builder.appendQueryParameter("page", String.valueOf(pn));
		builder.appendQueryParameter("pagesize", String.valueOf(pagesize));
		// This parameter is the only difference from getFavoriteSpVideoList; both requests go to
		// sp/list and are parsed the same way.
		builder.appendQueryParameter("attention", "1");

		HttpGet httpGet = builder.buildHttpGet();
		JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpGet, cacheSaver);
		return parseFavoriteSpVideoList(context, jRoot, pn, pagesize);
	}
	
	public static BiliVideoDataList getFavoriteSpVideoList(Context context, int pn, int pagesize, HttpCacheSaver cacheSaver)
	        throws IOException, HttpException, JSONException, BiliApiException {
		BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
		builder.path("sp/list");
		builder.setCurrentToken(context);
		builder.appendQueryParameter("page", String.valueOf(pn));
		builder.appendQueryParameter("pagesize", String.valueOf(pagesize));

		HttpGet httpGet = builder.buildHttpGet();
		JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpGet, cacheSaver);
		return parseFavoriteSpVideoList(context, jRoot, pn, pagesize);
	}

	private static BiliVideoDataList parseFavoriteSpVideoList(Context context, JSONObject jRoot, int pn, int pagesize)
	        throws BiliApiException {
		// The page count doubles as the success check: if it is missing (-1) or zero, the call
		// throws with code -1 even when a list is present.
		int pages = jRoot.optInt("pages", -1);
		if (pages <= 0) {
			throw new BiliApiException(-1, jRoot.optString("error"));
		}

		BiliVideoDataList list = new BiliVideoDataList();

		// Example: with pages 3, pn 2 gives true and pn 3 gives false, so pn is compared as a page
		// number starting at 1.
		list.mHasMoreData = pn < pages;

		ArrayList<JSONObject> jList = BiliApi.getBiliArray(jRoot, "list");

		if (jList != null) {
			for (JSONObject jData : jList) {
				if (jData == null)
					continue;
				BiliSpecialData specialData = new BiliSpecialData();
				specialData.setJSONDataFromSpApi(context, jData);
				BiliVideoData video = new BiliVideoData();
				video.mSpecialData = specialData;
				// Copies the topic id onto the wrapper so mSpid is set along with mSpecialData.
				video.mSpid = specialData.mSpid;
				list.mList.add(video);
			}
		}
		return list;
	}

	public static BiliVideoDataList parseFavoriteSpVideoList(Context context, String s, int pn, int pagesize)
	        throws JSONException, BiliApiException {
		// Raw-text overload: an empty string or a non-object top level throws JSONException before
		// the JSON parser runs.
		if (TextUtils.isEmpty(s))
			throw new JSONException("empty response");
		Object oRoot = new JSONTokener(s).nextValue();
		if (!JSONObject.class.isInstance(oRoot))
			throw new JSONException("failed to parse response");
		JSONObject jRoot = (JSONObject) oRoot;
		return parseFavoriteSpVideoList(context, jRoot, pn, pagesize);
	}
}
