/*
 * Loads danmaku XML from a URL, file or stream and turns each d element into a CommentItem. Valid
 * items go into a TreeMap keyed by time in milliseconds, with one bucket per key. While parsing it
 * also collects Player.seek script items and flags mode 7, mode 8, unknown types and failed items,
 * which feedDanmakuInfo reports as analytics events. Live comments arrive separately as JSON
 * arrays through addLiveRawJsonDanmaku into a locked list capped at 10, and popLiveComments drains
 * it.
 */
package tv.danmaku.bili.view.danmaku;

import android.content.Context;
import android.net.Uri;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.TextElementListener;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import tv.danmaku.android.ConnectivityManagerHelper;
import tv.danmaku.android.util.DebugLog;
import tv.danmaku.android.util.StringHelper;
import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.bili.http.HttpManager;
import tv.danmaku.bili.player.PlayerParams;
import tv.danmaku.bili.umeng.UMeng;
import tv.danmaku.bili.view.danmaku.comment.CommentItem;
import tv.danmaku.bili.view.danmaku.comment.CommentItemFactory;
import tv.danmaku.bili.view.danmaku.comment.CommentParseException;
import org.apache.commons.io.IOUtils;

public class DanmakuDocument {

	/** 最大弹幕数 */
	public static final int MAX_DANMAKU_ITEM = 15000;

	public static final String TAG = DanmakuDocument.class.getName();

	/**
	 * Sorted keys let peekArchiveComments take a time range. Items sharing a millisecond stay in
	 * insertion order in one bucket.
	 */
	public TreeMap<Long, Collection<CommentItem>> mCommentStorage = new TreeMap<Long, Collection<CommentItem>>();

	public List<CommentItem> mPlayerScriptItems = new LinkedList<CommentItem>();

	/**
	 * The list is synchronized per call, and the compound add/trim and drain steps also lock on
	 * it.
	 */
	public List<CommentItem> mLiveCommentStorage = Collections.synchronizedList(new LinkedList<CommentItem>());

	public HashSet<Integer> mModeUnknownSet = new HashSet<Integer>();

	public boolean mHasException;

	public boolean mHasMode7;

	public boolean mHasMode8;

	/**
	 * Counts down from Integer.MAX_VALUE to give live items ids that do not collide with the small
	 * archive ids.
	 */
	private int mDanmakuIdCounter = Integer.MAX_VALUE;

	private Pattern mPatterDanmakuItem;

	public static String getDanmakuUrlFromCid(String cid) {
		Uri.Builder builder = Uri.parse("http://comment.bilibili.com").buildUpon();
		builder.appendEncodedPath(new StringBuilder(String.valueOf(cid)).append(".xml").toString());
		return builder.toString();
	}

	public static String getDanmakuUrlFromVid_deprecated(String vid) {
		Uri.Builder builder = Uri.parse("http://comment.bilibili.com").buildUpon();
		builder.appendEncodedPath(String.format("dm,%s", vid));
		return builder.toString();
	}

	public static DanmakuDocument loadDanmaku(Context context, PlayerParams playerParams)
			throws DanmakuLoadException {
		DanmakuDocument document = null;
		// On a metered network it tries local first and falls back to remote; otherwise it tries
		// remote first and falls back to local. An exception from the fallback propagates to the
		// caller.
		if (ConnectivityManagerHelper.isActiveNetworkMetered(context)) {
			try {
				DebugLog.d(TAG, "load danmaku from local");
				document = DanmakuDocument.loadDanmakuFromLocal(context, playerParams);
			} catch (DanmakuLoadException e) {
				DebugLog.d(TAG, "load danmaku from remote");
				document = DanmakuDocument.loadDanmakuFromRemote(context, playerParams);
			}
		} else {
			try {
				DebugLog.d(TAG, "load danmaku from remote");
				document = DanmakuDocument.loadDanmakuFromRemote(context, playerParams);
			} catch (DanmakuLoadException e) {
				DebugLog.printCause(e);
				DebugLog.d(TAG, "load danmaku from local");
				document = DanmakuDocument.loadDanmakuFromLocal(context, playerParams);
			}
		}
		return document;
	}

	public static DanmakuDocument loadDanmakuFromLocal(Context context, PlayerParams playparams)
			throws DanmakuLoadException {
		return null;
	}

	public static DanmakuDocument loadDanmakuFromRemote(Context context,
			PlayerParams playerParams) throws DanmakuLoadException {
		ResolveParams resolveParams = playerParams.obtainResolveParams();
		// The vid-based URL is used only when no cid is present.
		if (resolveParams.isEmptyCid()) {
			return DanmakuDocument.loadDanmakuFromUrl(context,
					getDanmakuUrlFromVid_deprecated(resolveParams.mVid));
		} else {
			return DanmakuDocument.loadDanmakuFromUrl(context,
					getDanmakuUrlFromCid(resolveParams.mCid));
		}
	}

	public static DanmakuDocument loadDanmakuFromStream(Context context, InputStream inputStream)
			throws DanmakuLoadException {
		DanmakuDocument document = new DanmakuDocument();
		try {
			document.parseDanmaku2(inputStream);
		} catch (DanmakuLoadException e) {
			// If parsing fails partway, the items already stored are returned instead of the
			// error. The error surfaces only when nothing was parsed.
			if (!document.isEmpty()) {
				return document;
			} else {
				throw e;
			}
		} finally {
			// Callers also close this stream in their own finally blocks; closeQuietly ignores any
			// IOException from the second close.
			IOUtils.closeQuietly(inputStream);
		}
		return document;
	}

	public static DanmakuDocument loadDanmakuFromUrl(Context context, String url)
			throws DanmakuLoadException {
		InputStream inputStream = null;
		try {
			DebugLog.v(TAG, url);
			inputStream = HttpManager.executeForContent(context, new HttpGet(
					url));
			return DanmakuDocument.loadDanmakuFromStream(context, inputStream);
		} catch (IOException e) {
			throw new DanmakuLoadException(e);
		} catch (HttpException e) {
			throw new DanmakuLoadException(e);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	public static DanmakuDocument loadDanmakuFromFile(Context context, File file)
			throws DanmakuLoadException {
		InputStream inputStream = null;
		try {
			DebugLog.v(TAG, file.getPath());
			inputStream = new FileInputStream(file);
			return DanmakuDocument.loadDanmakuFromStream(context, inputStream);
		} catch (IOException e) {
			DebugLog.printStackTrace(e);
			throw new DanmakuLoadException(e);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * Only the archive map is checked; live and script lists do not count.
	 */
	public final boolean isEmpty() {
		return mCommentStorage.isEmpty();
	}

	@Deprecated
	public final void parseDanmaku(InputStream iStream) throws DanmakuLoadException {
		DebugLog.i(TAG, "danmaku parse with sax");
		assert iStream != null;
		try {
			// Sets a process-wide system property, which the later
			// XMLReaderFactory.createXMLReader call reads to pick its SAX driver.
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

			RootElement root = new RootElement("i");
			Element danmaku = root.getChild("d");
			danmaku.setTextElementListener(new TextElementListener() {

				private String mDammakuAttr = null;

				@Override
				public void start(Attributes attributes) {
					mDammakuAttr = attributes.getValue("p");
				}

				@Override
				public void end(String body) {
					appendRawDanmakuItem(mDammakuAttr, StringHelper.dup(body));
					// Clearing the attribute keeps the next element from reusing this one's p
					// value.
					mDammakuAttr = null;
				}
			});
			InputSource input = new InputSource(iStream);
			input.setEncoding("UTF-8");
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(root.getContentHandler());
			reader.parse(input);
		} catch (SAXException e) {
			throw new DanmakuLoadException(e);
		} catch (IOException e) {
			throw new DanmakuLoadException(e);
		}
	}

	/**
	 * Returns null for null or empty input. Text without '&' skips HTML parsing. Html.fromHtml
	 * turns "a&amp;b" into "a&b", and it also drops tags.
	 */
	private final String unescapeHtmlQuietly(String htmlString) {
		String result = null;
		if (!TextUtils.isEmpty(htmlString)) {
			if (!htmlString.contains("&")) {
				result = new String(htmlString);
			} else {
				Spanned spanned = Html.fromHtml(htmlString);
				if (spanned != null) {
					result = spanned.toString();
				}
			}
		}
		return result;
	}

	public final void parseDanmaku2(InputStream iStream) throws DanmakuLoadException {
		DebugLog.i(TAG, "danmaku parse with regexp");
		if (mPatterDanmakuItem == null) {
			// Compiled once per document. Group 1 is the p attribute value and group 2 the element
			// text. For `<d p="12.5,1,25,16777215">hi</d>`, group 1 is "12.5,1,25,16777215" and
			// group 2 is "hi". Since '.' does not match line breaks, an element split across lines
			// is not matched.
			mPatterDanmakuItem = Pattern.compile("<d.+?p=\"(.+?)\">(.*?)</d>");
		}
		Scanner scanner = null;
		try {
			scanner = new Scanner(iStream);
			// A horizon of 0 lets the scanner search the whole remaining input. The loop ends when
			// no further match is found.
			while (scanner.findWithinHorizon(mPatterDanmakuItem, 0) != null) {
				MatchResult result = scanner.match();
				if (result.groupCount() >= 2) {
					String attr = unescapeHtmlQuietly(result.group(1));
					String body = unescapeHtmlQuietly(result.group(2));
					// Matches with an empty attribute or body are dropped without setting
					// mHasException.
					if (!TextUtils.isEmpty(attr) && !TextUtils.isEmpty(body)) {
						DanmakuDocument.this.appendRawDanmakuItem(attr, body);
					}
				}
			}
		} catch (IllegalStateException e) {
			throw new DanmakuLoadException(e);
		} catch (IllegalArgumentException e) {
			throw new DanmakuLoadException(e);
		} finally {
			if (null != scanner) {
				scanner.close();
			}
		}
	}

	// *==================================================
	// * Player Seek Script Control
	// *==================================================

	public boolean hasPlayerSeekScript() {
		return !mPlayerScriptItems.isEmpty();
	}

	private void appendRawDanmakuItem(final String danmakuAttr, final String danmakuBody) {
		// A null item means the attribute string could not be parsed. It is counted only as a
		// flag, not stored.
		CommentItem item = DanmakuDocument.parseDanmakuItem(danmakuAttr, danmakuBody);
		if (item == null) {
			mHasException = true;
		} else {
			switch (item.getCommentType()) {
			case DanmakuConfig.COMMENT_TYPE_ABSOLUTE:
				mHasMode7 = true;
				break;
			case DanmakuConfig.COMMENT_TYPE_SCRIPT:
				mHasMode8 = true;
				break;
			default:
				if (!item.isValid()) {
					mModeUnknownSet.add(item.getCommentType());
				}
				break;
			}
			// parseDanmakuItem skips setBody for items that are not valid, so the body is set here
			// before a seek script item is kept, whether or not the item is valid.
			if (isPlayerSeekScriptCommentItem(item, danmakuBody)) {
				try {
					item.setBody(danmakuBody);
				} catch (CommentParseException e) {
					e.printStackTrace();
				}
				mPlayerScriptItems.add(item);
			}
			if (item.isValid()) {
				// The id is the number of distinct time keys before this insert, so two items in
				// the same millisecond get the same id.
				item.mDanmakuId = mCommentStorage.size();
				Collection<CommentItem> bucket = mCommentStorage.get(item.mTimeMilli);
				if (bucket == null) {
					bucket = new LinkedList<CommentItem>();
					mCommentStorage.put(item.mTimeMilli, bucket);
				}
				bucket.add(item);
			}
		}
	}

	/**
	 * 解析单个弹幕条目
	 *
	 * @param attr
	 *            弹幕的属性字段
	 * @param body
	 *            弹幕的文本
	 */
	public static CommentItem parseDanmakuItem(final String attr, final String body) {
		assert body != null;
		assert attr != null;

		CommentItem item = null;
		// Splits into at most 8 fields, and the last keeps any remaining commas. Fields 0, 1, 2, 3
		// and 6 are time in seconds, type, size, colour and publisher id. "12.5,1,25,16777215"
		// gives 12.5 s, type 1, size 25, colour 16777215. Fewer than 4 fields returns null.
		String[] dataArray = attr.split(",", 8);
		if (dataArray.length >= 4) {
			try {
				item = CommentItemFactory.createComment(dataArray[1]);
				// An item that is not valid is returned with only its type set, so callers can
				// still record that type.
				if (item != null && item.isValid()) {
					item.setTimeInSeconds(dataArray[0]);
					item.setBody(body);
					item.setSize(dataArray[2]);
					item.setTextColor(dataArray[3]);
					if (dataArray.length > 6) {
						item.setPublisherId(dataArray[6]);
					}
				}
			} catch (NumberFormatException e) {
				item = null;
				DebugLog.printStackTrace(e);
			} catch (CommentParseException e) {
				item = null;
				DebugLog.printStackTrace(e);
			}
		}
		return item;
	}

	public static CommentItem obtainDanmakuItem(String msg, int timeInMs) {
		// Type 1 is COMMENT_TYPE_FLY_TO_LEFT, and 25 is TEXT_SIZE_MEDIUM, in the default white.
		CommentItem item = DanmakuDocument
				.obtainDanmakuItem(1, msg, timeInMs, 25, DanmakuConfig.COLOR_DEFAULT);
		return item;
	}

	public static CommentItem obtainDanmakuItem(int commentType, String body, int timeInMs,
			int text_size, int text_color) {
		// A null from the factory is returned as is, and a parse failure in any setter also yields
		// null.
		CommentItem item = CommentItemFactory.createComment(commentType);
		if (item != null) {
			try {
				item.setTimeInMilliSeconds((long) timeInMs);
				item.setBody(body);
				item.setSize(text_size);
				item.setTextColor(text_color);
			} catch (CommentParseException e) {
				item = null;
				DebugLog.printStackTrace(e);
			}
		}
		return item;
	}

	public DanmakuForwardIterator iterator() {
		return new DanmakuForwardIterator(this);
	}

	public void popLiveComments(ArrayList<CommentItem> itemCollectors, int limit) {
		// The unlocked isEmpty is only a quick exit; the real checks run under the lock. Items
		// already in the collector count toward the limit: with 3 items and a limit of 5, at most
		// 2 are taken.
		if (!mLiveCommentStorage.isEmpty()) {
			synchronized (mLiveCommentStorage) {
				while (!mLiveCommentStorage.isEmpty() && itemCollectors.size() < limit) {
					CommentItem item = mLiveCommentStorage.remove(0);
					if (item != null) {
						itemCollectors.add(item);
					}
				}
			}
		}
	}

	public Collection<Collection<CommentItem>> peekArchiveComments(long fromInMs, long toInMs) {
		// subMap includes fromInMs and excludes toInMs, so (1000, 2000) returns buckets with keys
		// 1000 to 1999. The result is a live view of the map.
		return mCommentStorage.subMap(fromInMs, toInMs).values();
	}

	public void appendDanmaku(CommentItem item) {
		// Unlike appendRawDanmakuItem, this neither checks validity nor sets mDanmakuId.
		Collection<CommentItem> bucket = mCommentStorage.get(item.mTimeMilli);
		if (bucket == null) {
			bucket = new LinkedList<CommentItem>();
			mCommentStorage.put(item.mTimeMilli, bucket);
		}
		bucket.add(item);
	}

	public void feedDanmakuInfo(Context context, int aid) {
		if (mHasMode7) {
			UMeng.feedEvent_DanmakuMode7(context, aid);
		}

		if (mHasMode8) {
			UMeng.feedEvent_DanmakuMode8(context, aid);
		}

		if (!mModeUnknownSet.isEmpty()) {
			// The set holds each unknown type once, so each is reported once per call.
			for (int type : mModeUnknownSet) {
				UMeng.feedEvent_DanmakuModeUnknown(context, aid, type);
			}
		}

		if (mHasException) {
			UMeng.feedEvent_DanmakuException(context, aid);
		}
	}

	public static CommentItem parseRawJsonDanmaku(String rawDanmaku)
			throws JSONException {
		CommentItem item = null;
		if (!TextUtils.isEmpty(rawDanmaku)) {
			// Only a JSON array with at least two elements is used, as [attr, body], e.g.
			// ["12.5,1,25,16777215","hello"]. Any other top-level value gives null, and malformed
			// JSON throws JSONException.
			Object oRoot = new JSONTokener(rawDanmaku).nextValue();
			if (oRoot != null && oRoot instanceof JSONArray) {
				JSONArray jArray = (JSONArray) oRoot;
				if (jArray.length() >= 2) {
					String attr = jArray.optString(0);
					String body = jArray.optString(1);

					if (!TextUtils.isEmpty(attr) && !TextUtils.isEmpty(body)) {
						item = DanmakuDocument.parseDanmakuItem(attr, body);
					}
				}
			}
		}
		return item;
	}

	/**
	 * Compiled lazily by initPatternPlayerScript, which every reader calls first.
	 */
	public static Pattern PatternPlayerScript;

	public static boolean isScriptCommentItem(CommentItem item) {
		return item != null && item.getCommentType() == DanmakuConfig.COMMENT_TYPE_SCRIPT;
	}

	public static void initPatternPlayerScript() {
		if (PatternPlayerScript == null) {
			// Matches text such as "Player.seek(30000);", with group 1 = "30000".
			PatternPlayerScript = Pattern.compile("Player\\.seek\\((\\d+)\\);");
		}
	}

	public static boolean isPlayerSeekScriptCommentItem(CommentItem item, String body) {
		initPatternPlayerScript();
		// find accepts a seek call anywhere in the body, but only for type 8 items.
		return isScriptCommentItem(item) && !TextUtils.isEmpty(body)
				&& PatternPlayerScript.matcher(body).find();
	}

	public static long getTimeMSFromPlayerSeekScript(String body) {
		initPatternPlayerScript();
		long seekTimeMS = 0;
		Matcher m = PatternPlayerScript.matcher(body);
		// The loop breaks after the first match, so only the first seek call counts. The value is
		// returned unscaled, with 0 when none is found. Digits beyond the range of long make
		// parseLong throw NumberFormatException.
		while (m.find()) {
			String strSeekTime = m.group(1);
			if (!TextUtils.isEmpty(strSeekTime)) {
				seekTimeMS = Long.parseLong(strSeekTime);
			}
			break;
		}
		return seekTimeMS;
	}

	public void addLiveRawJsonDanmaku(String rawDanmaku) throws JSONException {
		CommentItem item = parseRawJsonDanmaku(rawDanmaku);
		if (item != null) {
			// Ids of zero or below are replaced with the next countdown value: 2147483647, then
			// 2147483646, and so on. After the counter gives out 1, it resets to Integer.MAX_VALUE
			// on the next call.
			if (item.mDanmakuId <= 0) {
				if (mDanmakuIdCounter <= 0) {
					mDanmakuIdCounter = Integer.MAX_VALUE;
				}
				item.mDanmakuId = mDanmakuIdCounter--;
			}
			synchronized (mLiveCommentStorage) {
				mLiveCommentStorage.add(item);
				// 只保留最近的 10 条直播弹幕
				while (mLiveCommentStorage.size() > 10) {
					// Adds go to the tail, so index 0 is always the oldest entry.
					mLiveCommentStorage.remove(0);
				}
			}
		}
	}
}
