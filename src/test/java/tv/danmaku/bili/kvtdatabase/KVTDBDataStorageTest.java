/*
 * Writes, finds, ages and pages key-value rows in KVTDBDataStorage, using a database named
 * "kvtdb_test". Rows keep one entry per key with a write time. findValue's second argument is a
 * maximum age in ms, and queryLatest(offset, count) orders rows by most recent write. The async
 * test runs the main looper until the clear callback posted there has run.
 */
package tv.danmaku.bili.kvtdatabase;

import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KVTDBDataStorageTest {
    private KVTDBDataStorage mStorage;

    @Before
    public void setUp() {
        mStorage = new KVTDBDataStorage(RuntimeEnvironment.getApplication(), "kvtdb_test");
    }

    @Test
    public void writtenValueIsFoundAndReplacedUnderItsKey() {
        mStorage.write("a", "1");
        // A second write to the same key replaces the value rather than adding a row.
        mStorage.write("a", "2");
        KVTDBData data = mStorage.find("a");
        assertEquals("a", data.mKey);
        assertEquals("2", data.mData);
        assertTrue(mStorage.contains("a"));
        assertFalse(mStorage.contains("b"));
        assertNull(mStorage.find("b"));
    }

    @Test
    public void expiredValueIsNotFound() throws Exception {
        mStorage.write("a", "1");
        // After 20 ms the row is older than the 5 ms limit, so findValue returns null, but it is
        // still within 60000 ms.
        Thread.sleep(20);
        assertNull(mStorage.findValue("a", 5));
        assertEquals("1", mStorage.findValue("a", 60000));
    }

    @Test
    public void latestComeFirstAndArePaged() throws Exception {
        for (String key : new String[] {"a", "b", "c", "d"}) {
            mStorage.write(key, key);
            // The 2 ms gaps give each key a distinct write time, and rewriting "a" last moves it
            // first: the order is a, d, c, b, so offset 0 with count 3 gives a, d, c and offset 3
            // gives b.
            Thread.sleep(2);
        }
        mStorage.write("a", "again");
        assertEquals(Arrays.asList("a", "d", "c"), mStorage.queryLatest(0, 3).getKeys());
        assertEquals(Arrays.asList("b"), mStorage.queryLatest(3, 3).getKeys());
    }

    @Test
    public void asyncWriteAndClearReachTheDatabase() throws Exception {
        mStorage.asyncWrite("k", "v");
        final CountDownLatch cleared = new CountDownLatch(1);
        // The callback goes through a main-looper Handler, so it runs only when idle() processes
        // it; the loop alternates idle() with a 20 ms await, for up to 100 rounds.
        mStorage.asyncClear(new Handler(Looper.getMainLooper()), new Runnable() {
            @Override
            public void run() {
                cleared.countDown();
            }
        });
        for (int i = 0; i < 100 && cleared.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            cleared.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, cleared.getCount());
        // Once the callback has run, queryLatest finds no rows, including the one from asyncWrite.
        assertTrue(mStorage.queryLatest(0, 10).mDataArray.isEmpty());
    }
}
