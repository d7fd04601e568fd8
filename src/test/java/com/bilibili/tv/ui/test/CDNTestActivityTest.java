/*
 * Runs CDNTestActivity for an avid and reads its log TextView. runTest requires the log to end
 * with the end marker, so every path must finish the log, including failing ones. The tests cover
 * the page list and segment check for a known video, the error path for an unknown avid, and the
 * early stop with no active network.
 */
package com.bilibili.tv.ui.test;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.bilibili.tv.AppRule;
import com.bilibili.tv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CDNTestActivityTest {
    @Rule
    public final AppRule app = new AppRule();

    private String runTest(int avid) throws Exception {
        app.driver.start(new Intent(app.context, CDNTestActivity.class).putExtra("avid", avid));
        app.driver.settle();
        String log = ((TextView) app.driver.current().findViewById(R.id.log)).getText().toString();
        // The log is passed as the assertion message, so any failure prints the whole run.
        assertTrue(log, log.endsWith("====测试结束====\n"));
        return log;
    }

    @Test
    public void resolvesTheFirstPageAndTestsItsSegment() throws Exception {
        String log = runTest(170003);
        assertTrue(log, log.contains("本机 IP: 127.0.0.1"));
        assertTrue(log, log.contains("获取视频分P列表: 2个分P\n"));
        assertTrue(log, log.contains("分P: 1, Part 1\ncid: 50003\n"));
        assertTrue(log, log.contains("高清，共1段，验证通过\n"));
        assertTrue(log, log.contains("节点: 127.0.0.1\nIP: 127.0.0.1\n"));
        assertTrue(log, log.contains("/media/50003-2.mp4\n文件大小: 400 kB\n文件类型: video/mp4\n"));
        // Each of the three seeks is answered with its part (206).
        assertTrue(log, log.contains("3. 响应时间: "));
        assertFalse(log, log.contains("Seek 失败"));
        // The first page passed, so the second is not tested.
        assertFalse(log, log.contains("分P: 2"));
    }

    @Test
    public void logsAnUnknownVideoAsAnError() throws Exception {
        String log = runTest(999);
        // The server answers -404 for 999; the log records the error, and the parse test never
        // starts.
        assertTrue(log, log.contains("获取视频分P列表: 出错！\n-404, no such video\n"));
        assertFalse(log, log.contains("视频解析测试"));
    }

    @Test
    public void logsThatThereIsNoNetwork() throws Exception {
        // With no active network the activity stops at its first check, before any avid is logged.
        shadowOf((ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String log = runTest(170003);
        assertTrue(log, log.startsWith("请先检查你连网了没有...\n"));
        assertFalse(log, log.contains("avid"));
    }
}
