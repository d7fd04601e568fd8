package com.bilibili.lib.lua;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.lua.LuaException;
import com.bilibili.tv.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api.mdata.BLMDUpgradeClient;
import tv.danmaku.bili.api.mdata.BLMDUpgradeInstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LuaProviderTest {
    private StandInServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = SiteApi.register(new StandInServer());
        mServer.start();
        AppDriver.standInDevice();
        mContext = RuntimeEnvironment.getApplication();
        // The media-data singletons keep the application of the test that made them.
        ReflectionHelpers.setStaticField(BLMDUpgradeClient.class, "sDefaultClient", null);
        ReflectionHelpers.setStaticField(BLMDUpgradeInstaller.class, "sDefaultInstaller", null);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void userApiRunsWithTheDeviceArgumentInserted() throws Exception {
        assertEquals("true", LuaProvider.callUserLuaApi(mContext, "handle_resolver", "vupload").toString());
        // The same API answers "true" for "vupload" and "false" for an empty argument.
        assertEquals("false", LuaProvider.callUserLuaApi(mContext, "handle_resolver", "").toString());
        assertEquals(1, LuaProvider.getLocalBiliVersion(mContext));
    }

    @Test
    public void failingApiThrowsToTheCaller() {
        try {
            LuaProvider.callUserLuaApi(mContext, "no_such_api");
            // Reached only if no LuaException is thrown.
            fail();
        } catch (LuaException expected) {
        }
    }

    @Test
    public void undecodableArgumentsComeBackAsALuaException() {
        Bundle extras = new Bundle();
        extras.putByteArray("bundle_run_args", "not json".getBytes());
        // Through the provider's call method, with bytes that are not JSON as arguments, the
        // failure comes back in the result bundle under "bundle_result_exception" instead of being
        // thrown.
        Bundle result = mContext.getContentResolver().call(LuaProvider.getProviderUri(mContext), "runUserLuaApi", "handle_resolver", extras);
        assertTrue(result.getSerializable("bundle_result_exception") instanceof LuaException);
    }

    @Test
    public void remoteUpgradeInstallsTheServersScripts() throws Exception {
        assertEquals("bili-1", LuaProvider.callUserLuaApi(mContext, "get_version_name").toString());
        LuaProvider.upgradeRemoteSync(mContext, true);
        assertEquals(2, LuaProvider.getRemoteInstalledVersion(mContext));
        assertTrue(LuaProvider.hasRemoteValidVersion(mContext));
        assertEquals("bili-2", LuaProvider.callUserLuaApi(mContext, "get_version_name").toString());
    }
}
