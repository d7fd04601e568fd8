package com.bilibili.plugins.infoeyes;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.bilibili.TaskDispatcher;
import com.bilibili.tv.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.SiteApi;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoEyeServiceTest {
    private StandInServer mServer;
    private SiteApi mSite;
    private AppDriver mDriver;
    private Context mContext;
    private File mStore;

    @Before
    public void setUp() throws Exception {
        mSite = new SiteApi();
        mServer = SiteApi.register(new StandInServer(), mSite);
        mServer.start();
        AppDriver.standInDevice();
        mDriver = new AppDriver();
        mContext = RuntimeEnvironment.getApplication();
        mStore = new File(mContext.getFilesDir(), "infoeyes");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void start(Intent intent) {
        mDriver.startService(intent.setClass(mContext, InfoEyeService.class));
        // Idling the main looper, then the loopers of TaskDispatcher handlers 1 and 3, runs the
        // work the start command posted, so the asserts see its effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        shadowOf(TaskDispatcher.getHandler(1).getLooper()).idle();
        shadowOf(TaskDispatcher.getHandler(3).getLooper()).idle();
    }

    private void network(boolean up) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (up)
            AppDriver.standInDevice();
        else
            shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void eventStoredOfflineIsUploadedWhenFlushedOnline() {
        network(false);
        start(new Intent().putExtra(InfoEyeService.EXTRA_DATA, new InfoEyesEvent(false, "pv", new String[]{"page", "home"})));
        assertTrue(mStore.listFiles()[0].getName().startsWith("pv_"));
        assertTrue(mSite.mReports.isEmpty());

        network(true);
        start(new Intent());
        assertEquals("pv", mSite.mReports.get(0).optString("tab"));
        assertEquals("page=home", mSite.mReports.get(0).optString("query"));
        assertEquals(0, mStore.listFiles().length);
    }

    @Test
    public void forcedEventIsUploadedAtOnce() {
        // A forced event is reported at once, over the network setUp left connected. Its pair
        // array arrives as the query "id=7".
        start(new Intent().putExtra(InfoEyeService.EXTRA_DATA, new InfoEyesEvent(true, "click", new String[]{"id", "7"})));
        assertEquals("id=7", mSite.mReports.get(0).optString("query"));
    }

    @Test
    public void storedFilesOlderThanSevenDaysOrUnreadableAreDropped() throws Exception {
        network(false);
        start(new Intent().putExtra(InfoEyeService.EXTRA_DATA, new InfoEyesEvent(false, "pv", new String[]{"page", "old"})));
        File stored = mStore.listFiles()[0];
        // The stored file is renamed to a timestamp 8 days back: 8 × 24 × 3600 × 1000 =
        // 691,200,000 ms. The 8L keeps the product in long arithmetic.
        File old = new File(mStore, "pv_" + (System.currentTimeMillis() - 8L * 24 * 3600 * 1000) + ".rpc");
        assertTrue(stored.renameTo(old));
        // A file with a current timestamp whose content cannot be read as an event.
        File bad = new File(mStore, "pv_" + System.currentTimeMillis() + ".rpc");
        FileOutputStream out = new FileOutputStream(bad);
        out.write("not an event".getBytes("UTF-8"));
        out.close();

        network(true);
        SystemClock.sleep(5);
        start(new Intent());
        assertFalse(old.exists());
        assertFalse(bad.exists());
        // The flush deletes both files and reports neither.
        assertTrue(mSite.mReports.isEmpty());
    }
}
