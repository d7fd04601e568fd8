package com.bilibili.tv;

import android.content.Context;

import com.bilibili.AccountManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api2.BLAClient;

/**
 * What the screen tests share: the stand-in server and device, a driver, and no account kept
 * from an earlier test; afterwards every screen is closed and the server stopped.
 */
public class AppRule extends ExternalResource {
    public SiteApi site;
    public StandInServer server;
    public String base;
    public AppDriver driver;
    public Context context;

    @Override
    protected void before() throws Throwable {
        // Both hold the application of the test that made them.
        ReflectionHelpers.setStaticField(BLAClient.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AccountManager.class, "sInstance", null);
        site = new SiteApi();
        server = SiteApi.register(new StandInServer(), site);
        base = server.start();
        AppDriver.standInDevice();
        driver = new AppDriver();
        context = RuntimeEnvironment.getApplication();
    }

    @Override
    protected void after() {
        driver.finishAll();
        server.stop();
    }
}
