/*
 * Types on SearchActivity's on-screen keyboard with named keys and reads the results from its
 * SearchResultFragment through the static getResults accessor. The @Before step opens the search
 * and keeps the fragment found in fragment_container. Every test reads results from that one
 * fragment instance.
 */
package com.bilibili.tv.ui.search;

import android.content.Intent;

import com.bilibili.SearchItem;
import com.bilibili.tv.AppRule;
import com.bilibili.tv.PlayerActivity;
import com.bilibili.tv.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public final AppRule app = new AppRule();
    /** From the first key, the keyboard's 搜索 key. */
    private static final String[] TO_SEARCH_KEY = {"DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN",
            "DPAD_RIGHT", "DPAD_RIGHT"};

    private SearchResultFragment mFragment;

    @Before
    public void openTheSearch() throws Exception {
        app.driver.start(new Intent(app.context, SearchActivity.class));
        app.driver.settle();
        // Looked up after settle, because the fragment must already be attached for
        // findFragmentById to return it.
        mFragment = (SearchResultFragment) ((SearchActivity) app.driver.current()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /**
     * getResults gives back an untyped list, so returning it as a list of SearchItem.Video is an
     * unchecked conversion.
     */
    @SuppressWarnings("unchecked")
    private List<SearchItem.Video> results() {
        return SearchResultFragment.getResults(mFragment);
    }

    @Test
    public void typedSearchPagesOnAndOpensTheResult() throws Exception {
        app.driver.sendKeys("O", "C", "E", "A", "N");
        app.driver.sendKeys(TO_SEARCH_KEY);
        app.driver.sendKeys("DPAD_CENTER");
        // The first page holds 20 results; sixteen down presses scroll near its end, which loads
        // the next page for 33 in all, so the second page adds 13.
        assertEquals(20, results().size());
        for (int i = 0; i < 16; i++)
            app.driver.sendKeys("DPAD_DOWN");
        assertEquals(33, results().size());
        app.driver.sendKeys("DPAD_CENTER");
        assertTrue(app.driver.current() instanceof PlayerActivity);
    }

    @Test
    public void suggestionChosenThenCategoryNarrows() throws Exception {
        // Two letters are enough for Sakura MAD to appear as a suggestion; six right presses reach
        // it, and centre searches it, which puts it first in the results.
        app.driver.sendKeys("S", "A");
        assertTrue(app.driver.texts().contains("Sakura MAD"));
        app.driver.sendKeys("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        app.driver.sendKeys("DPAD_CENTER");
        assertEquals("Sakura MAD", results().get(0).mTitle);
        // Changing the category after that narrows the results to none, so the empty-state text
        // appears.
        app.driver.sendKeys("DPAD_RIGHT", "DPAD_DOWN", "DPAD_DOWN");
        assertTrue(app.driver.texts().contains(app.context.getString(R.string.nothing_show)));
    }

    @Test
    public void emptyResultShowsTheEmptyState() throws Exception {
        // ZZZ matches nothing on the server, so the empty-state string is shown in place of
        // results.
        app.driver.sendKeys("Z", "Z", "Z");
        app.driver.sendKeys(TO_SEARCH_KEY);
        app.driver.sendKeys("DPAD_CENTER");
        assertTrue(app.driver.texts().contains(app.context.getString(R.string.nothing_show)));
    }
}
