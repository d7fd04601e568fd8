/*
 * Tests how DanmakuDocument loads and parses comment XML, served by a StandInServer that is
 * registered with SiteApi and started before each test. The first test loads the comments for cid
 * 50003, then checks the item count, the time order and the fields of chosen items. The second
 * calls the static parsers directly on attribute strings and a seek script, with no network.
 */
package tv.danmaku.bili.view.danmaku;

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
import tv.danmaku.bili.view.danmaku.comment.CommentItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DanmakuDocumentTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = SiteApi.register(new StandInServer());
        mServer.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so the next setUp can start its own server.
        mServer.stop();
    }

    @Test
    public void commentXmlIsParsedInTimeOrderSkippingMalformedLines() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DanmakuDocument document = DanmakuDocument.loadDanmakuFromUrl(context, DanmakuDocument.getDanmakuUrlFromCid("50003"));
        List<CommentItem> items = new ArrayList<CommentItem>();
        for (DanmakuForwardIterator it = document.iterator(); it.hasNext(); )
            items.add(it.next());
        // Six items are expected, so malformed lines in the served XML are dropped rather than
        // failing the whole load.
        assertEquals(6, items.size());
        // Checks pairs for non-decreasing times, so items with equal times pass in either order.
        for (int i = 1; i < items.size(); i++)
            assertTrue(items.get(i - 1).mTimeMilli <= items.get(i).mTimeMilli);
        CommentItem top = items.get(2);
        assertEquals("so cute", top.getBody());
        assertEquals(DanmakuConfig.COMMENT_TYPE_TOP, top.getCommentType());
        assertEquals(0xFFFF0000, top.getTextColor());
        assertEquals(36, top.getSize());
        assertTrue(top.isColorful());
        assertTrue(items.get(0).isGuestItem());
        assertFalse(items.get(1).isGuestItem());
        assertEquals(30000, items.get(5).mTimeMilli);
    }

    @Test
    public void scriptAndUnknownModesAreNotShown() {
        // A script comment (mode 8) and an unknown mode (9) still parse to an item, but it is not
        // valid for display. A header with only three fields gives null instead.
        assertFalse(DanmakuDocument.parseDanmakuItem("1.0,8,25,0", "Player.seek(2000);").isValid());
        assertFalse(DanmakuDocument.parseDanmakuItem("1.0,9,25,0", "x").isValid());
        assertEquals(null, DanmakuDocument.parseDanmakuItem("1.0,1,25", "too few fields"));
        // The seek target is read from the script text as milliseconds: Player.seek(2000); gives
        // 2000.
        assertEquals(2000, DanmakuDocument.getTimeMSFromPlayerSeekScript("Player.seek(2000);"));
    }
}
