package com.bilibili.tv.ui.usercenter.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bilibili.AccountManager;
import com.bilibili.tv.AppDriver;
import com.bilibili.tv.R;
import com.bilibili.tv.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api2.BLAClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer mServer;
    private SiteApi mSite;
    private String mBase;
    private AppDriver mDriver;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // Both hold the application of the test that made them.
        ReflectionHelpers.setStaticField(BLAClient.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AccountManager.class, "sInstance", null);
        mSite = new SiteApi();
        mServer = SiteApi.register(new StandInServer(), mSite);
        mBase = mServer.start();
        AppDriver.standInDevice();
        mDriver = new AppDriver();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stopping the screen ends its QR status polls.
        mDriver.finishAll();
        mServer.stop();
    }

    private Activity open() throws Exception {
        mDriver.start(new Intent(mContext, LoginActivity.class));
        mDriver.settle();
        return mDriver.current();
    }

    @Test
    public void passwordLoginReturnsOkAndServesBothScreens() throws Exception {
        Activity login = open();
        mDriver.sendKeys("text:alice", "DPAD_DOWN", "text:alice-pass", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("alice", AccountManager.getInstance(mContext).getUserInfo().mUserName);
        assertEquals(4, AccountManager.getInstance(mContext).getUserInfo().mLevelInfo.mCurrentLevel);
        mDriver.start(new Intent(mContext, UserActivity.class));
        mDriver.settle();
        assertTrue(mDriver.texts().contains("alice"));
    }

    @Test
    public void wrongPasswordIsToldAndStays() throws Exception {
        Activity login = open();
        mDriver.sendKeys("text:alice", "DPAD_DOWN", "text:wrong", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(mContext.getString(R.string.login_failed_password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.isLogin(mContext));
    }

    @Test
    public void captchaAskedForIsShownAndSent() throws Exception {
        Activity login = open();
        mDriver.sendKeys("text:carol", "DPAD_DOWN", "text:carol-pass", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(View.VISIBLE, login.findViewById(R.id.captcha_root).getVisibility());
        for (int i = 0; i < 50 && login.findViewById(R.id.captcha_image).getVisibility() != View.VISIBLE; i++)
            mDriver.sendKeys("wait:100");
        assertEquals(View.VISIBLE, login.findViewById(R.id.captcha_image).getVisibility());
        mDriver.sendKeys("text:" + mSite.mCaptcha, "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void qrKeyConfirmedByThePhoneLogsIn() throws Exception {
        Activity login = open();
        String key = mSite.mQrKeys.keySet().iterator().next();
        new URL(mBase + "/qrcode/confirm?oauthKey=" + key + "&userid=bob&pwd=bob-pass").openStream().close();
        for (int i = 0; i < 50 && !login.isFinishing(); i++)
            mDriver.sendKeys("wait:100");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("bob", AccountManager.getInstance(mContext).getUserInfo().mUserName);
    }
}
