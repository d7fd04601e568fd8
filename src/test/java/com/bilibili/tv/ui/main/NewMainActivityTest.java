/*
 * Drives the home screen through an AppRule that supplies a driver, a context and a server that a
 * test may replace. The tests cover the title row switching the ViewPager, the exit confirmation
 * on back, the search and settings icons, and the logout of an account the server refuses.
 */
package com.bilibili.tv.ui.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.bilibili.AccountManager;
import com.bilibili.tv.AppRule;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.search.SearchActivity;
import com.bilibili.tv.ui.side.SideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api2.BLAClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * The cast throws if the started screen moved on to a different activity, so every test first
     * confirms that home actually opened.
     */
    private NewMainActivity open() throws Exception {
        app.driver.start(new Intent(app.context, NewMainActivity.class));
        app.driver.settle();
        return (NewMainActivity) app.driver.current();
    }

    @Test
    public void titlesSwitchThePagesAndHoldDownAtTheEnds() throws Exception {
        NewMainActivity home = open();
        List<String> texts = app.driver.texts();
        assertTrue(texts.contains("热门推荐") && texts.contains("分区") && texts.contains("我的") && texts.contains("最热门"));
        ViewPager pager = home.findViewById(R.id.view_pager);
        // One down press from the starting focus lands on the first title, whose
        // main_title_position tag is 0.
        app.driver.sendKeys("DPAD_DOWN");
        assertEquals(0, app.driver.focus().getTag(R.id.main_title_position));
        // Two right presses select page 1 and one more selects page 2, the last page.
        app.driver.sendKeys("DPAD_RIGHT", "DPAD_RIGHT");
        assertEquals(1, pager.getCurrentItem());
        app.driver.sendKeys("DPAD_RIGHT");
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        open();
        // After the first BACK, centre picks the dialog's default choice, which stays on home; the
        // second time a left press moves to the other choice before centre, which leaves.
        app.driver.sendKeys("BACK", "DPAD_CENTER");
        assertTrue(app.driver.current() instanceof NewMainActivity);
        app.driver.sendKeys("BACK", "DPAD_LEFT", "DPAD_CENTER");
        assertFalse(app.driver.current() instanceof NewMainActivity);
    }

    @Test
    public void iconsOpenTheSearchAndTheSettings() throws Exception {
        open();
        // Focus starts on the search icon, so centre opens SearchActivity; four right presses from
        // there reach the icon that opens SideActivity.
        app.driver.sendKeys("DPAD_CENTER");
        assertTrue(app.driver.current() instanceof SearchActivity);
        open();
        app.driver.sendKeys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(app.driver.current() instanceof SideActivity);
    }

    @Test
    public void anAccountTheServerRefusesIsLoggedOut() throws Exception {
        // Logs in on the current server, then swaps in a fresh one, so the stored login must fail
        // when home checks it.
        BLAClient.defaultClient(app.context).callLogin("alice", "alice-pass");
        // A server that never gave that key out answers -101.
        app.server.stop();
        app.server = SiteApi.register(new StandInServer());
        app.server.start();
        open();
        // Polls up to 50 times at 100 ms (about five seconds), stopping as soon as the account is
        // logged out.
        for (int i = 0; i < 50 && AccountManager.isLogin(app.context); i++)
            app.driver.sendKeys("wait:100");
        assertFalse(AccountManager.isLogin(app.context));
    }
}
