/*
 * Stores BLAMyInfo records as JSON in a key-value database, keyed by mid, and keeps the last
 * record saved or found in memory. Both save and load refresh that cache. loadOnce answers from
 * the cache when the requested mid matches the cached key and otherwise queries the database.
 * Every method is synchronized, so the three cache fields change under one lock.
 */
package tv.danmaku.bili.api2.storage;

import android.content.Context;
import android.database.SQLException;

import org.json.JSONException;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api2.entity.BLAMyInfo;
import tv.danmaku.bili.kvtdatabase.KVTDBData;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;

public class BLAMyInfoStorage extends KVTDBDataStorage {
	private static final String DATABASE_NAME = "kvtdb_bla_myinfo";
	private String mKey;
	private BLAMyInfo mValue;
	private boolean mLoaded;
	
	public BLAMyInfoStorage(Context context) {
		super(context, DATABASE_NAME);
	}

	public synchronized void save(BLAMyInfo object) {
		if (object == null) {
			return;
		}
		
		// The cache is updated before the mid check, so a record with an empty mid is cached but
		// not written.
		mLoaded = true;
		mKey = object.mMid;
		mValue = object;
		
		if (object == null || TextUtils.isEmpty(object.mMid)) {
			return;
		}
		
		try {
			super.write(object.mMid, object.toJSONString());
		} catch (SQLException e) {
			DebugLog.printStackTrace(e);
		} catch (JSONException e) {
			DebugLog.printStackTrace(e);
		}
	}
	
	/**
	 * Errors are logged and return null. A miss sets mLoaded but keeps the earlier cached key and
	 * value.
	 */
	public synchronized BLAMyInfo load(String mid) {
		mLoaded = true;
		
		if (TextUtils.isEmpty(mid)) {
			return null;
		}
		
		try {
			KVTDBData data = super.find(mid);
			if (data != null) {
				BLAMyInfo object = new BLAMyInfo();
				object.readFromJSONString(data.mData);
				
				mKey = mid;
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
	 * Example: after load("42") finds a record, loadOnce("42") returns it without a query, while
	 * loadOnce("7") queries. If load("42") found nothing, mKey keeps its older value, so each
	 * loadOnce("42") queries again.
	 */
	public synchronized BLAMyInfo loadOnce(String mid) {
		return (mLoaded && StringUtils.equals(mKey, mid))
				? mValue
				: load(mid);
	}
}
