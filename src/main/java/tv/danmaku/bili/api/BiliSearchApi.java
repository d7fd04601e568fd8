/*
 * Runs keyword searches, turns the result array into a BiliVideoDataList, and keeps a shared ready
 * flag that callers can use to pace searches. getSearchList clears the flag under mReadyLock
 * before it sends its request. setSearchApiReady sets the flag again and wakes any waiters.
 * waitSearchApiReady blocks for at most DELAY_MILLI_AFTER_SUCCEEDED while the flag is clear.
 * Within this class only setSearchApiReady sets the flag back to true, so a search leaves it false
 * until that call.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

public class BiliSearchApi {
	/**
	 * Used as the longest pause in waitSearchApiReady.
	 */
	public static final long DELAY_MILLI_AFTER_SUCCEEDED = 1000;
	public static final long DELAY_MILLI_AFTER_FAILED = 10 * 1000;

	/**
	 * Monitor for mReady and for the wait and notifyAll calls; mReady starts true, so a wait
	 * before any search returns at once.
	 */
	private static Object mReadyLock = new Object();
	private static boolean mReady = true;

	public static void setSearchApiReady() {
		DebugLog.efmt("BiliSearchApi", "setSearchApiReady");
		synchronized (mReadyLock) {
			mReady = true;
			mReadyLock.notifyAll();
		}
	}

	/**
	 * Waits once, not in a loop, so it returns after a notify, after the 1000 ms timeout or on a
	 * spurious wakeup even if the flag is still false; it caps the pause rather than guaranteeing
	 * readiness.
	 */
	public static void waitSearchApiReady() {
		DebugLog.efmt("BiliSearchApi", "waitSearchApiReady");
		try {
			synchronized (mReadyLock) {
				if (!mReady) {
					DebugLog.efmt("BiliSearchApi", "wait");
					mReadyLock.wait(DELAY_MILLI_AFTER_SUCCEEDED);
				} else {
					DebugLog.efmt("BiliSearchApi", "is ready");
				}
			}
		} catch (InterruptedException e) {
			DebugLog.printStackTrace(e);
			// Restores the interrupt status so code further up the stack can still see it.
			Thread.currentThread().interrupt();
		}
	}

	public static BiliVideoDataList getSearchList(Context context, String keyword, BiliApi.SearchOrder order, int pn,
			int pagesize, HttpCacheSaver cacheSaver) throws IOException, HttpException, JSONException, BiliApiException {
		BiliVideoDataList list = new BiliVideoDataList();

		// A null or empty keyword sends no request and returns the freshly constructed list
		// unchanged.
		if (!TextUtils.isEmpty(keyword)) {
			BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
			builder.path("search");
			builder.setCurrentToken(context);
			builder.appendQueryParameter("type", "json");
			builder.appendQueryParameter("page", String.valueOf(pn));
			builder.appendQueryParameter("pagesize", String.valueOf(pagesize));
			builder.appendQueryParameter("order", order.getText());
			builder.appendQueryParameter("keyword", keyword);

			HttpGet httpGet = builder.buildHttpGet();
			// The flag is cleared before the request is sent, so a concurrent waitSearchApiReady
			// pauses even when the request then throws.
			synchronized (mReadyLock) {
				mReady = false;
			}
			JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpGet, cacheSaver);
			list = parseSearchList(context, jRoot, pn, pagesize);
		}

		return list;
	}

	private static BiliVideoDataList parseSearchList(Context context, JSONObject jRoot, int pn, int pagesize)
	        throws BiliApiException {
		// A missing code defaults to 0 and counts as success; a failure becomes a message such as
		// "-1, some text".
		int code = jRoot.optInt("code", 0);
		if (code != 0) {
			throw new BiliApiException(code, String.format(Locale.US, "%d, %s", code, jRoot.optString("error")));
		}

		BiliVideoDataList list = new BiliVideoDataList();
		// Becomes true as soon as any entry has a nonempty type, including skipped mylist entries
		// and blacked-out videos, so a page whose entries were all skipped still reports more
		// data.
		list.mHasMoreData = false;

		ArrayList<JSONObject> jList = BiliApi.getBiliArray(jRoot, "result");
		if (jList != null) {
			for (JSONObject jData : jList) {
				if (jData == null)
					continue;
				String type = jData.optString("type");
				if (TextUtils.isEmpty(type))
					continue;

				list.mHasMoreData = true;

				// mylist entries count toward mHasMoreData but are not added; types other than
				// special and video are also left out.
				if (type.equalsIgnoreCase("mylist")) {
					continue;
				}

				if (type.equalsIgnoreCase("special")) {
					BiliVideoData video = new BiliVideoData();
					BiliSpecialData specialData = new BiliSpecialData();
					specialData.setJSONDataFromSpSearchApi(context, jData);
					video.mSpecialData = specialData;
					list.mList.add(video);
					continue;
				}

				if (type.equalsIgnoreCase("video")) {
					BiliVideoData video = new BiliVideoData();
					video.setJSONDataFromSearchApi(jData);
					// Videos whose avid is on the blacklist are dropped after parsing.
					if (!BiliAvidBlackList.isAvidBlackedOut(context, video.mAvid)) {
						list.mList.add(video);
					}
					continue;
				}
			}
		}
		return list;
	}

	public static BiliVideoDataList parseSearchList(Context context, String s, int pn, int pagesize)
	        throws JSONException, BiliApiException {
		// Entry point for raw text: an empty string or a non-object top level throws JSONException
		// before the JSON overload runs.
		if (TextUtils.isEmpty(s))
			throw new JSONException("empty response");
		Object oRoot = new JSONTokener(s).nextValue();
		if (!JSONObject.class.isInstance(oRoot))
			throw new JSONException("failed to parse response");
		JSONObject jRoot = (JSONObject) oRoot;
		return parseSearchList(context, jRoot, pn, pagesize);
	}
}
