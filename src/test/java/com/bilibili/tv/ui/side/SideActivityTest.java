/*
 * Opens SideActivity for each kind passed as the subarea extra, always marked as coming from home.
 * The tests check titles and first pages, cover colours, sorting, a setting the player reads, and
 * the logged-out favourites. They also page through the folder screen. open() returns the texts
 * after settling, so each check reads what the latest open left on screen.
 */
package com.bilibili.tv.ui.side;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bilibili.tv.AppRule;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.usercenter.account.LoginActivity;
import com.bilibili.tv.ui.usercenter.favorite.BoxListInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.player.PlayerParams;
import tv.danmaku.bili.player.PlayerStrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SideActivityTest {
    @Rule
    public final AppRule app = new AppRule();

    private List<String> open(int kind) throws Exception {
        app.driver.start(new Intent(app.context, SideActivity.class).putExtra(SideActivity.EXTRA_SUBAREA_ID, kind)
                .putExtra(SideActivity.EXTRA_FROM_TYPE, SideActivity.FROM_HOME));
        app.driver.settle();
        return app.driver.texts();
    }

    @Test
    public void eachKindOpensWithItsTitlesAndFirstPage() throws Exception {
        List<String> texts = open(SideActivity.TYPE_RANKING);
        assertTrue(texts.contains("全站") && texts.contains("科技") && texts.contains("Star Sea episode 1"));
        texts = open(36);
        assertTrue(texts.contains("人文·纪录片") && texts.contains("Ocean documentary part 1"));
        texts = open(SideActivity.TYPE_SETTING);
        assertTrue(texts.contains("屏蔽顶部弹幕：关"));
        // Favourites need an account, so the login must come before that open.
        BLAClient.defaultClient(app.context).callLogin("alice", "alice-pass");
        texts = open(SideActivity.TYPE_FAVORITE);
        assertTrue(texts.contains("默认收藏夹") && texts.contains("纪录片") && texts.contains("Ocean documentary"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coversShowInTheServersColours() throws Exception {
        open(SideActivity.TYPE_RANKING);
        app.driver.holdStill();
        View cover = app.driver.current().findViewById(R.id.img);
        // Draws the first cover into a bitmap of its own size; comparing its centre pixel with the
        // PNG's corner pixel relies on the served image being a single colour.
        Bitmap drawn = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(drawn));
        // Star Sea episode 1 ranks first.
        int colour = ImageIO.read(new URL(app.base + "/img/av170011.png")).getRGB(0, 0);
        // Compared as hex strings so that a failure shows readable ARGB values.
        assertEquals(Integer.toHexString(colour), Integer.toHexString(drawn.getPixel(cover.getWidth() / 2, cover.getHeight() / 2)));
    }

    @Test
    public void sortDialogReordersTheCategoryPage() throws Exception {
        // Category 1 lists Sakura MAD before Winter AMV; menu opens the sort dialog, four down
        // presses choose an option and centre applies it, which must put Winter AMV first.
        List<String> texts = open(1);
        assertTrue(texts.indexOf("Sakura MAD") < texts.indexOf("Winter AMV"));
        app.driver.sendKeys("DPAD_DOWN", "MENU", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        texts = app.driver.texts();
        assertTrue(texts.indexOf("Winter AMV") < texts.indexOf("Sakura MAD"));
    }

    @Test
    public void settingChosenIsWhereThePlayerReadsIt() throws Exception {
        open(SideActivity.TYPE_SETTING);
        // The key path turns on blocking of top danmaku; applyParamsFromPreferences must then read
        // it as set, so the screen and the player share that preference.
        app.driver.sendKeys("DPAD_RIGHT", "DPAD_CENTER", "DPAD_UP", "DPAD_CENTER");
        assertTrue(app.driver.texts().contains("屏蔽顶部弹幕：开"));
        PlayerParams params = new PlayerParams();
        PlayerStrategy.applyParamsFromPreferences(app.context, params);
        assertTrue(params.mDanmakuBlockTop);
    }

    @Test
    public void favouritesOfferTheLoginWhenLoggedOut() throws Exception {
        // Logged out, the favourites page offers 登录; a right press and centre open LoginActivity.
        assertTrue(open(SideActivity.TYPE_FAVORITE).contains("登录"));
        app.driver.sendKeys("DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(app.driver.current() instanceof LoginActivity);
    }

    @Test
    public void folderScreenLoadsItsSecondPage() throws Exception {
        // Opens folder 11 of user 1 directly; the first page holds 20 items, and twelve down
        // presses near its end load 5 more, 25 in all.
        app.driver.start(new Intent(app.context, BoxListInfoActivity.class).putExtra("mid", 1L).putExtra("box_id", 11L)
                .putExtra("box_name", "纪录片"));
        app.driver.settle();
        BoxListInfoActivity activity = (BoxListInfoActivity) app.driver.current();
        assertEquals(20, BoxListInfoActivity.getAdapter(activity).getItemCount());
        for (int i = 0; i < 12; i++)
            app.driver.sendKeys("DPAD_DOWN");
        assertEquals(25, BoxListInfoActivity.getAdapter(activity).getItemCount());
    }
}
