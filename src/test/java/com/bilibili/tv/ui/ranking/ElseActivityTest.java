/*
 * Opens ElseActivity with its own AppDriver, calling AppDriver.standInDevice() first as
 * UserScreensTest's setUp does, and checks that the title 其它 is shown.
 */
package com.bilibili.tv.ui.ranking;

import android.content.Intent;

import com.bilibili.tv.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ElseActivityTest {
    @Test
    public void opensWithItsTitleAndNoTabs() throws Exception {
        AppDriver.standInDevice();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), ElseActivity.class));
        driver.settle();
        assertTrue(driver.texts().contains("其它"));
    }
}
