/*
 * Stores resume points in a key-value database under the decimal avid, holding the JSON string
 * that PlayerBreakPoint builds. SQL and JSON errors are logged rather than thrown, so callers
 * learn of failure only through fetchData's result.
 */
package com.bilibili.tv.player;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import org.json.JSONException;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.kvtdatabase.KVTDBData;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;

public final class PlayerBreakPointStorage extends KVTDBDataStorage {
    // database name
    private static final String DATABASE_NAME = "kvtdb_player_saver_db";

    public PlayerBreakPointStorage(Context context) {
        super(context, DATABASE_NAME);
    }

    public void asyncWrite(PlayerBreakPoint data) {
        // An avid of 0 is neither written nor looked up, while the -1 default still passes this
        // check.
        if (data.mAvid != 0) {
            try {
                asyncWrite(String.valueOf(data.mAvid), data.getJSONDataForDatabase());
            } catch (SQLException e) {
                DebugLog.printStackTrace(e);
            } catch (JSONException e) {
                DebugLog.printStackTrace(e);
            }
        }
    }

    /**
     * Returns true only when a non-empty record is found and parsed, and then overwrites every
     * field of data, including mAvid. On false the fields stay as they were.
     */
    public boolean fetchData(PlayerBreakPoint data) {
        boolean success = false;

        if (data.mAvid != 0) {
            try {
                final KVTDBData dbData = find(String.valueOf(data.mAvid));
                if (dbData != null && !TextUtils.isEmpty(dbData.mData)) {
                    data.setJSONDataFromDatabase(dbData.mData);
                    success = true;
                }
            } catch (SQLException e) {
                DebugLog.printStackTrace(e);
            } catch (JSONException e) {
                DebugLog.printStackTrace(e);
            }
        }

        return success;
    }
}
