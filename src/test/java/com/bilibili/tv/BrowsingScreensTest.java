package com.bilibili.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api.BiliSpVideoApi;
import tv.danmaku.bili.api2.BLAClient;
import com.bilibili.tv.app.SearchHistoryDBStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrowsingScreensTest {
    private StandInServer mServer;
    private AppDriver mDriver;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = SiteApi.register(new StandInServer());
        mServer.start();
        AppDriver.standInDevice();
        mDriver = new AppDriver();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Settling before current lets the start run its course, so that callers read the loaded
     * screen; most callers ignore the returned activity and go on through mDriver.
     */
    private Activity open(Intent intent) throws Exception {
        mDriver.start(intent);
        mDriver.settle();
        return mDriver.current();
    }

    @Test
    public void categoryShowsTheSelectedSubCategoryAndPlays() throws Exception {
        // Category 1 opens on its first sub-category: "Sakura MAD" shows under "MAD·AMV" and
        // "Paper Cat short" does not. Two downs and a centre pick the sub-category holding "Paper
        // Cat short", and then a right and a centre open that video in PlayerActivity.
        open(CategoryActivity.createIntent(mContext, 1));
        List<String> texts = mDriver.texts();
        assertTrue(texts.contains("MAD·AMV"));
        assertTrue(texts.contains("Sakura MAD"));
        assertFalse(texts.contains("Paper Cat short"));
        mDriver.sendKeys("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(mDriver.texts().contains("Paper Cat short"));
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof PlayerActivity);
    }

    @Test
    public void rankListsShowHotAndCategoryRows() throws Exception {
        // HOT_ALL is expected to list "Star Sea episode 1" above "Paper Cat short", and two downs
        // bring the 原创 row on screen. The RANK type then shows the anime category label from
        // resources, and centre plays its first entry.
        open(RankListActivity.createIntent(mContext, RankListActivity.Type.HOT_ALL));
        List<String> texts = mDriver.texts();
        assertTrue(texts.contains("全站"));
        assertTrue(texts.indexOf("Star Sea episode 1") < texts.indexOf("Paper Cat short"));
        mDriver.sendKeys("DPAD_DOWN", "DPAD_DOWN");
        assertTrue(mDriver.texts().contains("原创"));
        open(RankListActivity.createIntent(mContext, RankListActivity.Type.RANK));
        assertTrue(mDriver.texts().contains(mContext.getString(R.string.BiliT1_ANIME)));
        mDriver.sendKeys("DPAD_CENTER");
        assertTrue(mDriver.current() instanceof PlayerActivity);
    }

    @Test
    public void searchShowsHistorySuggestionsAndResults() throws Exception {
        // The history entry is written straight into storage before the screen opens, so it must
        // show as soon as the search screen loads.
        new SearchHistoryDBStorage(mContext).saveHistory("noodle");
        open(SearchActivity.createIntent(mContext));
        assertTrue(mDriver.texts().contains("noodle"));
        // "text:star" types into the focused field and "wait:600" moves the app's clock on, far
        // enough for the 猜你想搜： suggestions to appear; ENTER then searches and is expected to store
        // the word in history.
        mDriver.sendKeys("text:star", "wait:600");
        assertTrue(mDriver.texts().contains("猜你想搜："));
        mDriver.sendKeys("ENTER");
        List<String> texts = mDriver.texts();
        assertTrue(texts.contains("搜索：star"));
        assertTrue(texts.contains("Star Sea episode 2"));
        assertTrue(new SearchHistoryDBStorage(mContext).readHistory().contains("star"));
        // The first result row below the heading is a topic, so selecting it opens
        // SpecialTopicActivity rather than the player.
        mDriver.sendKeys("DPAD_DOWN", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof SpecialTopicActivity);
    }

    @Test
    public void avNumberOpensThatVideo() throws Exception {
        open(SearchActivity.createIntent(mContext));
        // A query of av plus a number is expected to show that one video, "Noodle recipe", instead
        // of keyword results.
        mDriver.sendKeys("text:av170010", "wait:600", "ENTER");
        assertTrue(mDriver.texts().contains("Noodle recipe"));
        mDriver.sendKeys("DPAD_DOWN", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof PlayerActivity);
    }

    @Test
    public void promosOpenTheirTopicOrVideo() throws Exception {
        // Centre on the first promo opens a topic. Each selection leaves the promo screen, so it
        // is opened again before two rights and a centre select the third promo, which is a video.
        open(PromoActivity.createIntent(mContext));
        assertTrue(mDriver.texts().contains("Moon Garden"));
        mDriver.sendKeys("DPAD_CENTER");
        assertTrue(mDriver.current() instanceof SpecialTopicActivity);
        open(PromoActivity.createIntent(mContext));
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof PlayerActivity);
    }

    @Test
    public void timetableRowsOpenTheirTopic() throws Exception {
        open(new Intent(mContext, TimeLineActivity.class));
        List<String> texts = mDriver.texts();
        assertTrue(texts.contains("Star Sea"));
        assertTrue(texts.contains("第2话"));
        mDriver.sendKeys("DPAD_CENTER");
        assertTrue(mDriver.current() instanceof SpecialTopicActivity);
    }

    @Test
    public void topicPlaysChoosesAndFollows() throws Exception {
        // Logging in as bob first lets the follow button work. Two rights and a centre press it,
        // and bob's followed topics, read back from the server, are expected to start with 2001.
        // Two lefts then return to the play button.
        BLAClient.defaultClient(mContext).callLogin("bob", "bob-pass");
        open(SpecialTopicActivity.createIntent(mContext, "Star Sea", 2001));
        List<String> texts = mDriver.texts();
        assertTrue(texts.contains("A crew sails between the stars."));
        assertTrue(texts.contains("第1话"));
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(2001, BiliSpVideoApi.getAttensionSpList(mContext, 1, 10, null).mList.get(0).mSpid);
        mDriver.sendKeys("DPAD_LEFT", "DPAD_LEFT", "DPAD_CENTER");
        assertTrue(mDriver.current() instanceof PlayerActivity);
    }

    @Test
    public void backLeavesTheTopicOrClosesItsChooser() throws Exception {
        // BACK on the topic itself leaves it; after right and centre open the chooser, BACK only
        // closes the chooser and the topic stays current.
        open(SpecialTopicActivity.createIntent(mContext, "Star Sea", 2001));
        mDriver.sendKeys("BACK");
        assertFalse(mDriver.current() instanceof SpecialTopicActivity);
        open(SpecialTopicActivity.createIntent(mContext, "Star Sea", 2001));
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_CENTER", "BACK");
        assertTrue(mDriver.current() instanceof SpecialTopicActivity);
    }
}
