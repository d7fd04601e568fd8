/*
 * Calls the older resolver and API classes against a StandInServer with SiteApi registered, and
 * checks the parsed lists, paging and error codes. Each test goes to the server through the app's
 * own request code. An HttpCacheSaver, where one is passed, collects the raw response text, and
 * null is passed where a test does not look at it. The favourites test logs in through BLAClient
 * first, so the later calls run as that user.
 */
package tv.danmaku.bili.api;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpCacheSaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class OldApiTest {
    private StandInServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = SiteApi.register(new StandInServer());
        mServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Collects a list's avids in order so two pages can be compared.
     */
    private static List<Integer> avids(BiliVideoDataList list) {
        List<Integer> avids = new ArrayList<Integer>();
        for (BiliVideoData video : list.mList)
            avids.add(video.mAvid);
        return avids;
    }

    @Test
    public void categoryListIsPagedAndSorted() throws Exception {
        HttpCacheSaver saver = new HttpCacheSaver();
        // Only the third argument changes between the two calls, from 1 to 2, while the fourth
        // stays 3. The first result is full at 3 with more to come, the second holds the remaining
        // 2 with none after, and no avid repeats.
        BiliVideoDataList first = BiliVideoDataListResolver.getVideoDataListByTid(mContext, 1, 1, 3,
                BiliApi.ListOrder.HOT, saver);
        assertEquals(3, first.mList.size());
        assertTrue(first.mHasMoreData);
        assertEquals(170003, first.mList.get(0).mAvid);
        // The saver received the raw body, which holds a "list" key.
        assertTrue(saver.mStringBuilder.toString().contains("\"list\""));
        BiliVideoDataList second = BiliVideoDataListResolver.getVideoDataListByTid(mContext, 1, 2, 3,
                BiliApi.ListOrder.HOT, saver);
        assertEquals(2, second.mList.size());
        assertFalse(second.mHasMoreData);
        assertFalse(avids(first).contains(second.mList.get(0).mAvid));
    }

    @Test
    public void hotListsFilterOriginalAndBangumi() throws Exception {
        // BANGUMI returns only entries with tid 33, and ORIGINAL returns 4 entries for the same
        // paging arguments.
        for (BiliVideoData video : BiliVideoDataListResolver.getHotVideoDataList(mContext, 0, 1, 20, null,
                BiliVideoDataListResolver.HotType.BANGUMI).mList)
            assertEquals(33, video.mTid);
        assertEquals(4, BiliVideoDataListResolver.getHotVideoDataList(mContext, 0, 1, 20, null,
                BiliVideoDataListResolver.HotType.ORIGINAL).mList.size());
    }

    @Test
    public void searchFindsVideosAndSpecials() throws Exception {
        BiliVideoDataList result = BiliSearchApi.getSearchList(mContext, "star", BiliApi.SearchOrder.DEFAULT, 1, 20,
                new HttpCacheSaver());
        // Results mix kinds: the first entry is a special with spid 2001 and the second is a
        // video.
        assertEquals(3, result.mList.size());
        assertEquals(2001, result.mList.get(0).mSpecialData.mSpid);
        assertEquals(170011, result.mList.get(1).mAvid);
        assertEquals("Star Sea", BiliSearchSuggestApi.getSuggestList(mContext, "sea", null).get(0).getValue());
    }

    @Test
    public void promoIndexLeadsToPromoList() throws Exception {
        // The index gives the Bangumi entry's version and URL, and the list fetched from that URL
        // carries the same version 3.
        BiliPromoVer ver = BiliPromoVerIndexResolver.getPromoVerIndex(mContext, new HttpCacheSaver())
                .getPromoVer(BiliPromoVer.Type.Bangumi);
        assertEquals(3, ver.mVersion);
        BiliPromoList list = BiliPromoListResolver.getPromoList(mContext, ver.mUrl, new HttpCacheSaver());
        assertEquals(3, list.mVersion);
        assertEquals(3, list.mList.size());
        assertEquals(2001, list.mList.get(0).mSpId);
    }

    @Test
    public void topicHasSeasonsAndEpisodes() throws Exception {
        BiliTopicSeasonList topic = BiliTopicSeasonListResolver.getTopic(mContext, "2001", new HttpCacheSaver());
        assertTrue(topic.isValidResult());
        // Seasons are read only after sort(), and the first one then has id 1.
        topic.sort(mContext);
        assertEquals("Star Sea", topic.mTopicData.mTitle);
        assertEquals(1, topic.mList.get(0).mSeasonId);
        BiliVideoDataList episodes = BiliTopicEpisodeListResolver.getEpisodeList(mContext, 2001, 1, 1, null);
        assertEquals("2", episodes.mList.get(1).mEpisode);

        // Topic 2003 still yields one entry, with season id 0, while unknown topic 9 raises code
        // -1.
        BiliTopicSeasonList noSeasons = BiliTopicSeasonListResolver.getTopic(mContext, "2003", null);
        noSeasons.sort(mContext);
        assertEquals(0, noSeasons.mList.get(0).mSeasonId);
        try {
            BiliTopicSeasonListResolver.getTopic(mContext, "9", null);
            fail();
        } catch (BiliApiException e) {
            assertEquals(-1, e.mCode);
        }
    }

    @Test
    public void timetableCarriesTheServerDate() throws Exception {
        BiliTimelineBangumiList list = BiliTimelineBangumiListResolver.getBangumiList(mContext, new HttpCacheSaver());
        assertTrue(list.isValidResult());
        assertEquals(3, list.mList.size());
        // Compared with the local clock, allowing 60000 ms either way.
        assertTrue(Math.abs(list.mServerDate.getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void favouritesAndFollowsBelongToTheLoggedInUser() throws Exception {
        // Before any login, adding a favourite fails with code -101.
        try {
            BiliFavoriteVideoApi.add(mContext, 170001);
            fail();
        } catch (BiliApiException e) {
            assertEquals(-101, e.mCode);
        }
        BLAClient.defaultClient(mContext).callLogin("bob", "bob-pass");
        BiliFavoriteVideoApi.add(mContext, 170005);
        BiliFavoriteVideoApi.add(mContext, 170001);
        assertEquals(2, BiliFavoriteVideoApi.getFavoriteVideoList(mContext, 1, 50, null).mList.size());
        BiliSpVideoApi.add(mContext, 2002);
        BiliVideoDataList follows = BiliSpVideoApi.getAttensionSpList(mContext, 1, 100, null);
        assertEquals(2002, follows.mList.get(0).mSpid);
        // Fetching the video data alone leaves the history empty; only loading its page list puts
        // 170007 into the history.
        BiliVideoDataResolver.getVideoDataByAvid(mContext, 170007, 1);
        assertEquals(0, BiliHistoryListResolver.getHistoryList(mContext, null).mList.size());
        BiliVideoPageDataListResolver.getVideoPageListByAvid(mContext, 170007, null);
        assertEquals(170007, BiliHistoryListResolver.getHistoryList(mContext, null).mList.get(0).mAvid);
    }

    @Test
    public void signedUrlCarriesAppKeyAndSign() {
        // Host example.invalid is never contacted; only the built URI is checked for the appkey
        // and a sign of 32 lowercase hex characters, either last or followed by more parameters.
        String url = BLAUriBuilder.parse("http://example.invalid/list").appendQueryParameter("tid", "1")
                .buildHttpGet().getURI().toString();
        assertTrue(url.contains("appkey=" + LibBili.getAppKey()));
        assertTrue(url.matches(".*[?&]sign=[0-9a-f]{32}(&.*)?$"));
        assertNotNull(BiliApi.QP_APPKEY__VALUE);
    }
}
