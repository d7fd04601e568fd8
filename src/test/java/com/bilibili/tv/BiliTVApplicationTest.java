/*
 * Checks how the application decides whether it runs on a TV. Each test sets device features on
 * Robolectric's package manager, reruns onCreate through detect and reads the static isTV flag
 * that onCreate leaves. The television feature is expected to win over telephony, while telephony
 * or a touchscreen alone means not a TV. A preference stored by setPrefTV is expected to make the
 * next start report a TV despite telephony.
 */
package com.bilibili.tv;

import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BiliTVApplicationTest {
    private BiliTVApplication mApp;

    @Before
    public void setUp() {
        mApp = (BiliTVApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * isTV is static, so it is cleared first; otherwise an earlier test's or start's result would
     * decide this check.
     */
    private boolean detect() {
        BiliTVApplication.isTV = false;
        mApp.onCreate();
        return BiliTVApplication.isTV;
    }

    @Test
    public void televisionFeatureMeansTV() {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEVISION, true);
        assertTrue(detect());
    }

    @Test
    public void phoneAndTouchscreenAreNotTV() {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertFalse(detect());
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        assertFalse(detect());
    }

    @Test
    public void storedFlagOverridesThePhoneCheckOnTheNextStart() {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Storing the choice leaves the flag as it was, as the next assert expects; only the
        // following onCreate, inside detect, reads it and reports a TV.
        BiliTVApplication.setPrefTV(mApp);
        assertFalse(BiliTVApplication.isTV);
        assertTrue(detect());
    }
}
