/*
 * Keeps string values by string key in a single SQLite table, one database file per name, with
 * each row's write time in ms. The synchronous methods open the database through the helper on
 * first use, which creates the table. Each async method queues its call on
 * AsyncTask.SERIAL_EXECUTOR, so queued writes, deletes and clears run one at a time in the order
 * they were submitted, and their SQL errors are only logged. Expiry is judged only when a row is
 * read; no expired row is deleted.
 */
package tv.danmaku.bili.kvtdatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;

import tv.danmaku.android.util.DebugLog;

/**
 * A key-value store with the write time of each value, one SQLite database per name. Writing a
 * key again replaces its value and time.
 */
public class KVTDBDataStorage {
    private static final String TAG = "KVTDBDataStorage";
    private static final String TABLE = "kvt";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String[] COLUMNS = {COLUMN_KEY, COLUMN_VALUE, COLUMN_TIMESTAMP};

    private final SQLiteOpenHelper mHelper;

    public KVTDBDataStorage(Context context, String dbName) {
        // Schema version 1; onCreate builds the table the first time a database is opened.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The key is the primary key, so a write to an existing key goes through REPLACE
                // and swaps out the whole row.
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, " + COLUMN_VALUE
                        + " TEXT, " + COLUMN_TIMESTAMP + " INTEGER)");
                // The timestamp index serves the ORDER BY in queryLatest.
                db.execSQL("CREATE INDEX " + TABLE + "_" + COLUMN_TIMESTAMP + " ON " + TABLE + " ("
                        + COLUMN_TIMESTAMP + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void write(String key, String data) throws SQLException {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, data);
        // The time is taken here, at the write itself, so a queued asyncWrite is stamped when it
        // runs, not when it was submitted.
        values.put(COLUMN_TIMESTAMP, System.currentTimeMillis());
        mHelper.getWritableDatabase().replaceOrThrow(TABLE, null, values);
    }

    public void asyncWrite(final String key, final String data) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write(key, data);
                } catch (SQLException e) {
                    DebugLog.printStackTrace(e);
                }
            }
        });
    }

    public void delete(String key) throws SQLException {
        mHelper.getWritableDatabase().delete(TABLE, COLUMN_KEY + " = ?", new String[] {key});
    }

    public void asyncDelete(final String key) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    delete(key);
                } catch (SQLException e) {
                    DebugLog.printStackTrace(e);
                }
            }
        });
    }

    public KVTDBData find(String key) throws SQLException {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, COLUMNS, COLUMN_KEY + " = ?",
                new String[] {key}, null, null, null);
        try {
            // The key is the primary key, so at most one row can match.
            return cursor.moveToFirst() ? readRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Null when the key is missing or its value was written more than expiredTime ms ago.
     */
    public KVTDBData find(String key, long expiredTime) throws SQLException {
        KVTDBData data = find(key);
        // The row is only hidden, not deleted. For example, a value written at 1000 and read at
        // 1600 with expiredTime 500 gives 600 > 500 and returns null; read at 1500, it gives 500
        // and is returned.
        if (data != null && data.isExpired(expiredTime)) {
            DebugLog.ifmt(TAG, "expired %s", key);
            return null;
        }
        return data;
    }

    public String findValue(String key, long expiredTime) throws SQLException {
        KVTDBData data = find(key, expiredTime);
        return data == null ? null : data.mData;
    }

    public boolean contains(String key) throws SQLException {
        return find(key) != null;
    }

    /**
     * The rows written most recently first, skipping offset rows and returning at most limit.
     */
    public KVTDBDataList queryLatest(int offset, int limit) throws SQLException {
        KVTDBDataList list = new KVTDBDataList();
        // LIMIT and OFFSET are bound as strings and come after the DESC ordering. For example,
        // offset 20 and limit 10 give the 21st to 30th newest rows.
        Cursor cursor = mHelper.getReadableDatabase().rawQuery("SELECT " + COLUMN_KEY + ", " + COLUMN_VALUE + ", "
                + COLUMN_TIMESTAMP + " FROM " + TABLE + " ORDER BY " + COLUMN_TIMESTAMP + " DESC LIMIT ? OFFSET ?",
                new String[] {String.valueOf(limit), String.valueOf(offset)});
        try {
            while (cursor.moveToNext()) {
                list.mDataArray.add(readRow(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void clear() throws SQLException {
        mHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Clears on a background thread, then posts onFinished to the handler.
     */
    public void asyncClear(final Handler handler, final Runnable onFinished) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    clear();
                } catch (SQLException e) {
                    DebugLog.printStackTrace(e);
                }
                // The callback is posted even if clear failed.
                if (handler != null && onFinished != null)
                    handler.post(onFinished);
            }
        });
    }

    /**
     * Reads columns by position, so it depends on COLUMNS and the SELECT in queryLatest both
     * listing key, value and timestamp in that order.
     */
    private static KVTDBData readRow(Cursor cursor) {
        KVTDBData data = new KVTDBData();
        data.mKey = cursor.getString(0);
        data.mData = cursor.getString(1);
        data.mTimeStamp = cursor.getLong(2);
        return data;
    }
}
