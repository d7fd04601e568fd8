/*
 * Drives LoginActivity through AppRule's driver with key events and checks what the account layer
 * and the screen end up with. Each test opens the activity with open(), types into fields with
 * "text:" entries, moves focus with DPAD_DOWN and activates with DPAD_CENTER. It then reads the
 * result code, the AccountManager user info, the latest toast or the visibility of views.
 * Credentials and the captcha answer come from the site model in app.site, and the QR test calls
 * the server at app.base directly.
 */
package com.bilibili.tv.ui.usercenter.account;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.bilibili.AccountManager;
import com.bilibili.tv.AppRule;
import com.bilibili.tv.R;
import com.bilibili.tv.UserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Starts LoginActivity and settles the driver before taking the current activity, which the
     * tests then treat as the login screen.
     */
    private Activity open() throws Exception {
        app.driver.start(new Intent(app.context, LoginActivity.class));
        app.driver.settle();
        return app.driver.current();
    }

    @Test
    public void passwordLoginReturnsOkAndServesBothScreens() throws Exception {
        Activity login = open();
        // Key order matters here: the first text goes to the focused user-name field, DPAD_DOWN
        // moves to the password field, and the second DPAD_DOWN plus DPAD_CENTER activate the
        // control below it.
        app.driver.sendKeys("text:alice", "DPAD_DOWN", "text:alice-pass", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("alice", AccountManager.getInstance(app.context).getUserInfo().mUserName);
        // Checks that the profile itself was stored along with the name, not just the login
        // result.
        assertEquals(4, AccountManager.getInstance(app.context).getUserInfo().mLevelInfo.mCurrentLevel);
        // Opening UserActivity afterwards must show the stored name, so the same logged-in state
        // serves a second screen.
        app.driver.start(new Intent(app.context, UserActivity.class));
        app.driver.settle();
        assertTrue(app.driver.texts().contains("alice"));
    }

    @Test
    public void typedPasswordIsMasked() throws Exception {
        Activity login = open();
        app.driver.sendKeys("text:alice", "DPAD_DOWN", "text:alice-pass");
        TextView password = (TextView) login.findViewById(R.id.password);
        assertEquals("alice-pass", password.getText().toString());
        // The view holds the text unmasked, and the masking comes only from its
        // PasswordTransformationMethod.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void wrongPasswordIsToldAndStays() throws Exception {
        Activity login = open();
        app.driver.sendKeys("text:alice", "DPAD_DOWN", "text:wrong", "DPAD_DOWN", "DPAD_CENTER");
        // A rejected password shows the password error toast, leaves the activity open and stores
        // no account.
        assertEquals(app.context.getString(R.string.login_failed_password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.isLogin(app.context));
    }

    @Test
    public void captchaAskedForIsShownAndSent() throws Exception {
        Activity login = open();
        app.driver.sendKeys("text:carol", "DPAD_DOWN", "text:carol-pass", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(View.VISIBLE, login.findViewById(R.id.captcha_root).getVisibility());
        // The captcha root is visible at once but its image appears later, so this loop polls up
        // to 50 times with 100 ms waits, about 5 s in all.
        for (int i = 0; i < 50 && login.findViewById(R.id.captcha_image).getVisibility() != View.VISIBLE; i++)
            app.driver.sendKeys("wait:100");
        assertEquals(View.VISIBLE, login.findViewById(R.id.captcha_image).getVisibility());
        // The answer is read from app.site.mCaptcha, so it matches what the site issued; one
        // DPAD_DOWN and DPAD_CENTER then submit it.
        app.driver.sendKeys("text:" + app.site.mCaptcha, "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void qrCodeStaysWhileThePhoneHasNotConfirmed() throws Exception {
        Activity login = open();
        // The status poll waits 3 s of real time between questions: the 150 s timeout is far off.
        Thread.sleep(3500);
        app.driver.sendKeys("wait:100");
        // After one poll cycle the error holder must still be GONE, meaning the unconfirmed key
        // was not treated as a failure.
        assertEquals(View.GONE, login.findViewById(R.id.qr_error_holder).getVisibility());
    }

    @Test
    public void qrKeyConfirmedByThePhoneLogsIn() throws Exception {
        Activity login = open();
        String key = app.site.mQrKeys.keySet().iterator().next();
        // Confirms the first key in app.site.mQrKeys as bob with a direct request to the confirm
        // endpoint, the way a phone would.
        new URL(app.base + "/qrcode/confirm?oauthKey=" + key + "&userid=bob&pwd=bob-pass").openStream().close();
        // Polls up to 50 times at 100 ms for the activity to finish once its status poll sees the
        // confirmation.
        for (int i = 0; i < 50 && !login.isFinishing(); i++)
            app.driver.sendKeys("wait:100");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("bob", AccountManager.getInstance(app.context).getUserInfo().mUserName);
    }
}
