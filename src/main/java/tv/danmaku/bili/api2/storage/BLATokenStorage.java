/*
 * Keeps a single current login token as JSON under one fixed key and caches it in memory.
 * saveCurrentToken and loadCurrentToken both set mLoaded. After that, loadCurrentTokenOnce returns
 * the cached token without reading the database, even when the cached value is null.
 */
package tv.danmaku.bili.api2.storage;

import android.content.Context;
import android.database.SQLException;

import org.json.JSONException;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api2.entity.BLAToken;
import tv.danmaku.bili.kvtdatabase.KVTDBData;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;
import org.apache.http.util.TextUtils;

public class BLATokenStorage extends KVTDBDataStorage {
	private static final String DATABASE_NAME = "kvtdb_bla_token";
	/**
	 * Only this one row is used, so each save replaces the previous token.
	 */
	private static final String CURRENT_KEY = "*";
	private BLAToken mValue;
	private boolean mLoaded;
	
	public BLATokenStorage(Context context) {
		super(context, DATABASE_NAME);
	}

	public synchronized void saveCurrentToken(BLAToken object) {
		mLoaded = true;
		mValue = object;
		
		// A null token, or one without an access key, is stored as an empty string, while the
		// cache holds the object as given.
		if (object == null || TextUtils.isEmpty(object.mAccessKey)) {
			super.write(CURRENT_KEY, "");
			return;
		}
		
		try {
			super.write(CURRENT_KEY, object.toJSONString());
		} catch (SQLException e) {
			DebugLog.printStackTrace(e);
		} catch (JSONException e) {
			DebugLog.printStackTrace(e);
		}
	}
	
	public synchronized BLAToken loadCurrentToken() {
		mLoaded = true;

		try {
			KVTDBData data = super.find(CURRENT_KEY);
			if (data != null) {
				BLAToken object = new BLAToken();
				object.readFromJSONString(data.mData);
				mValue = object;
				return object;
			}
		} catch (SQLException e) {
			DebugLog.printStackTrace(e);
		} catch (JSONException e) {
			DebugLog.printStackTrace(e);
		}
		
		return null;
	}
	
	/**
	 * loadCurrentToken sets mLoaded even when it finds nothing, so later calls return the cached
	 * mValue rather than reading the database again.
	 */
	public synchronized BLAToken loadCurrentTokenOnce() {
		return mLoaded ? mValue : loadCurrentToken();
	}
}
