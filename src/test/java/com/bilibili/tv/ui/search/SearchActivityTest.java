package com.bilibili.tv.ui.search;

import android.content.Context;
import android.content.Intent;

import com.bilibili.SearchItem;
import com.bilibili.tv.AppDriver;
import com.bilibili.tv.PlayerActivity;
import com.bilibili.tv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.SiteApi;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /** From the first key, the keyboard's 搜索 key. */
    private static final String[] TO_SEARCH_KEY = {"DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN",
            "DPAD_RIGHT", "DPAD_RIGHT"};

    private StandInServer mServer;
    private AppDriver mDriver;
    private Context mContext;
    private SearchResultFragment mFragment;

    @Before
    public void setUp() throws Exception {
        mServer = SiteApi.register(new StandInServer());
        mServer.start();
        AppDriver.standInDevice();
        mDriver = new AppDriver();
        mContext = RuntimeEnvironment.getApplication();
        mDriver.start(new Intent(mContext, SearchActivity.class));
        mDriver.settle();
        mFragment = (SearchResultFragment) ((SearchActivity) mDriver.current()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @SuppressWarnings("unchecked")
    private List<SearchItem.Video> results() {
        return SearchResultFragment.getResults(mFragment);
    }

    @Test
    public void typedSearchPagesOnAndOpensTheResult() throws Exception {
        mDriver.sendKeys("O", "C", "E", "A", "N");
        mDriver.sendKeys(TO_SEARCH_KEY);
        mDriver.sendKeys("DPAD_CENTER");
        assertEquals(20, results().size());
        for (int i = 0; i < 16; i++)
            mDriver.sendKeys("DPAD_DOWN");
        assertEquals(33, results().size());
        mDriver.sendKeys("DPAD_CENTER");
        assertTrue(mDriver.current() instanceof PlayerActivity);
    }

    @Test
    public void suggestionChosenThenCategoryNarrows() throws Exception {
        mDriver.sendKeys("S", "A");
        assertTrue(mDriver.texts().contains("Sakura MAD"));
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        mDriver.sendKeys("DPAD_CENTER");
        assertEquals("Sakura MAD", results().get(0).mTitle);
        mDriver.sendKeys("DPAD_RIGHT", "DPAD_DOWN", "DPAD_DOWN");
        assertTrue(mDriver.texts().contains(mContext.getString(R.string.nothing_show)));
    }

    @Test
    public void emptyResultShowsTheEmptyState() throws Exception {
        mDriver.sendKeys("Z", "Z", "Z");
        mDriver.sendKeys(TO_SEARCH_KEY);
        mDriver.sendKeys("DPAD_CENTER");
        assertTrue(mDriver.texts().contains(mContext.getString(R.string.nothing_show)));
    }
}
