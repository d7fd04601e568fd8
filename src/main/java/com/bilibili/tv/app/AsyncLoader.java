/*
 * Background loader that asks a key-value cache first and goes to the network only when the
 * subclass judges the cached result invalid. doInBackground opens the storage, tries
 * loadFromCache, then loadFromRemote. loadFromRemote makes up to three attempts and, on success,
 * writes the raw response text back under the same cache key. Subclasses supply the storage, key,
 * validity check and both parsers, and a remote parser asks for another attempt by calling
 * retry().
 */
package com.bilibili.tv.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import org.json.JSONException;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;

public abstract class AsyncLoader<T> extends AsyncTask<Void, Void, T> {

	private static final int MAX_RETRY = 3;

	protected Context mContext;

	public AsyncLoader(Context context) {
		mContext = context;
	}

	@Override
	protected final T doInBackground(Void... aVoid) {
		KVTDBDataStorage storage = openDBStorage();
		T result = loadFromCache(storage);
		if (!isValidResult(result)) {
			result = loadFromRemote(storage);
		}
		return result;
	}

	/**
	 * Any exception from the lookup or the parser is logged and yields null, so a broken cache
	 * entry just forces the remote path; a null storage also yields null.
	 */
	private T loadFromCache(KVTDBDataStorage storage) {
		T result = null;
		if (storage != null) {
			try {
				String cache = storage.findValue(getCacheKey(),
						getExpiredTime());
				if (cache != null) {
					result = onLoadDataFromCache(cache);
				}
			} catch (Exception e) {
				DebugLog.printStackTrace(e);
			}
		}
		return result;
	}

	private T loadFromRemote(KVTDBDataStorage storage) {
		T result = null;
		// Attempts continue until one returns without Retry; if all three throw Retry the result
		// stays null. Waits grow per attempt: 1 s, 2 s, then 3 s.
		for (int retry = 0; retry < MAX_RETRY; retry++) {
			try {
				HttpCacheSaver saver = new HttpCacheSaver();
				result = onLoadDataFromRemote(saver);
				// The saver collects the response text during onLoadDataFromRemote; that text, not
				// the parsed result, is what gets cached.
				String json = saver.mStringBuilder.toString();
				if (storage != null) {
					storage.write(getCacheKey(), json);
				}
				// break when success
				break;
			} catch (Retry e) {
				if (e.needWaitASecond) {
					SystemClock.sleep((retry + 1) * 1000);
				}
			}
		}
		return result;
	}

	protected void retry() throws Retry {
		throw new Retry();

	}

	protected abstract KVTDBDataStorage openDBStorage();

	protected abstract boolean isValidResult(T result);

	protected abstract String getCacheKey();

	/**
	 * Default value handed to findValue unchanged; subclasses override it to supply their own.
	 */
	protected long getExpiredTime() {
		return -1;
	}

	protected abstract T onLoadDataFromCache(String json) throws JSONException;

	protected abstract T onLoadDataFromRemote(HttpCacheSaver saver)
			throws Retry;

	public static class Retry extends Exception {
		private static final long serialVersionUID = -2309819481867612694L;
		/**
		 * Defaults to true, so a Retry from retry() always waits before the next attempt.
		 */
		boolean needWaitASecond = true;
	}

}
