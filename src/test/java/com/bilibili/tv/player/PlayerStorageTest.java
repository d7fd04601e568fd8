/*
 * Checks two SQLite-backed player stores. PlayerBreakPointStorage saves a breakpoint's JSON under
 * its avid and restores it into a new PlayerBreakPoint. VideoPageListCacheDB must stop returning a
 * cached page list once it is older than its limit. The expiry test edits kv_page_list.db
 * directly, so it depends on that file name, the kvt table and its key and timestamp columns.
 */
package com.bilibili.tv.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.http.HttpCacheSaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerStorageTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void breakPointIsSavedAndRestoredPerVideo() throws Exception {
        PlayerBreakPointStorage storage = new PlayerBreakPointStorage(mContext);
        PlayerBreakPoint saved = new PlayerBreakPoint(170003);
        saved.mVideoIndex = 1;
        saved.mVideoPageSize = 2;
        saved.mVideoPosition = 42000;
        saved.mVideoDuration = 600000;
        // The record is written under the avid as a string; fetchData looks it up by the avid
        // passed to the constructor, so 170001 and 0 find nothing.
        storage.write("170003", saved.getJSONDataForDatabase());

        PlayerBreakPoint restored = new PlayerBreakPoint(170003);
        assertTrue(storage.fetchData(restored));
        assertEquals(1, restored.mVideoIndex);
        assertEquals(42000, restored.mVideoPosition);
        // isValidIndex is checked against the same avid the record was stored under.
        assertTrue(PlayerBreakPoint.isValidIndex(restored, 170003));
        assertFalse(storage.fetchData(new PlayerBreakPoint(170001)));
        assertFalse(storage.fetchData(new PlayerBreakPoint(0)));
    }

    @Test
    public void pageListCacheExpiresAfterTwoHours() {
        VideoPageListCacheDB cache = new VideoPageListCacheDB(mContext);
        HttpCacheSaver saver = new HttpCacheSaver();
        // A one-page list in the server's JSON shape, cached under avid 7.
        saver.reset("{\"code\":0,\"title\":\"t\",\"list\":[{\"page\":1,\"cid\":5,\"part\":\"p\",\"type\":\"vupload\"}]}");
        cache.saveCache(7, saver);
        assertNotNull(cache.loadCache(7, mContext));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(mContext.getDatabasePath("kv_page_list.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues values = new ContentValues();
        // Backdates the row by MAX_EXPIRED plus one second, which puts it just past the limit, so
        // loadCache must now return null.
        values.put("timestamp", System.currentTimeMillis() - VideoPageListCacheDB.MAX_EXPIRED - 1000);
        db.update("kvt", values, "key = ?", new String[] {"7"});
        db.close();
        assertNull(cache.loadCache(7, mContext));
    }
}
