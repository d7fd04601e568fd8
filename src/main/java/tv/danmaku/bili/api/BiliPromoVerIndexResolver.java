/*
 * Fetches the promo version index from a fixed host, with a URL chosen by the device's density
 * bucket, and turns the JSON reply into a BiliPromoVerIndex. getPromoVerIndex builds the URL, runs
 * the GET through HttpManager with the given cache saver, and passes the root object to the JSON
 * overload of parsePromoVerIndex. The String overload tokenizes raw text first, so stored replies
 * reach the same parser.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.tv.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

public class BiliPromoVerIndexResolver {
	private static final boolean ENABLE_VERBOSE = false;
	private static final String TAG = BiliPromoVerIndexResolver.class.getSimpleName();

	/**
	 * Maps the density string read from resources to the density named in the URL; tvdpi is
	 * requested as xhdpi, and any key not listed here falls back to hdpi below.
	 */
	private static final HashMap<String, String> sSupportedDpis = new HashMap<String, String>() {
		private static final long serialVersionUID = -130007260622125663L;

		{
			put("hdpi", "hdpi");
			put("xhdpi", "xhdpi");
			put("tvdpi", "xhdpi");
			put("xxhdpi", "xxhdpi");
		}
	};

	public static BiliPromoVerIndex getPromoVerIndex(Context context, HttpCacheSaver cacheSaver)
	        throws IOException, JSONException, HttpException, BiliApiException {

		String value = context.getString(R.string.blc_device_dpi);

		// Example: "tvdpi" yields "xhdpi", while an empty value or an unlisted one such as "ldpi"
		// yields "hdpi".
		String dpi;
		if (!TextUtils.isEmpty(value) && sSupportedDpis.containsKey(value))
			dpi = sSupportedDpis.get(value);
		else
			dpi = "hdpi";

		Uri.Builder builder = Uri.parse("http://app.bilibili.com").buildUpon();
		// Locale.US keeps the formatting independent of the device locale; with dpi "xhdpi" the
		// path is promo/android3/ver.android3.xhdpi.ver.
		String path = String.format(Locale.US, "promo/android3/ver.android3.%s.ver", dpi);
		builder.path(path);
		String apiUrl = builder.toString();
		JSONObject jRoot = HttpManager.executeGetForJSONObject(context, apiUrl, cacheSaver);
		return parsePromoVerIndex(context, jRoot);
	}

	/**
	 * Checks no error code itself; the content is read by setJSONDataFromPromoVerApi.
	 */
	public static BiliPromoVerIndex parsePromoVerIndex(Context context, JSONObject jRoot)
	        throws IOException, JSONException, BiliApiException {
		BiliPromoVerIndex index = new BiliPromoVerIndex();
		index.setJSONDataFromPromoVerApi(jRoot);
		return index;
	}

	public static BiliPromoVerIndex parsePromoVerIndex(Context context, String s)
	        throws IOException, JSONException, BiliApiException {
		// Empty text and a top-level value that is not an object, such as an array or a number,
		// are both reported as JSONException before parsing.
		if (TextUtils.isEmpty(s))
			throw new JSONException("empty response");
		Object oRoot = new JSONTokener(s).nextValue();
		if (!JSONObject.class.isInstance(oRoot))
			throw new JSONException("failed to parse response");
		JSONObject jRoot = (JSONObject) oRoot;
		return parsePromoVerIndex(context, jRoot);
	}
}
