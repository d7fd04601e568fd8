package com.bilibili.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import standin.SiteApi;
import standin.StandInServer;
import tv.danmaku.bili.api.BiliFavoriteVideoApi;
import tv.danmaku.bili.api2.BLAClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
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
     * The one-second wait lets playback start and move past zero, as
     * playsTheFirstPartOfThePageList expects; the cast fails if another activity is on top by
     * then.
     */
    private PlayerActivity play(int avid) throws Exception {
        mDriver.start(PlayerActivity.createIntent(mContext, avid, "title"));
        mDriver.settle();
        mDriver.sendKey("wait:1000");
        return (PlayerActivity) mDriver.current();
    }

    /**
     * The view with that id must be a TextView, or the cast throws.
     */
    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheFirstPartOfThePageList() throws Exception {
        // av170003 has two parts, and part 0 plays first. Its URL ends in 50003-2.mp4, while the
        // quality test below expects 50003-1.mp4 after choosing quality 1.
        PlayerActivity activity = play(170003);
        assertEquals(2, activity.mPageList.mPageList.size());
        assertEquals(0, activity.mVideoIndex);
        assertTrue(activity.mVideoView.isPlaying());
        assertTrue(activity.mVideoView.getCurrentPosition() > 0);
        assertTrue(activity.mPlayerContext.mParams.mMediaResource.mPlayIndex.mNormalMrl.endsWith("/media/50003-2.mp4"));
    }

    @Test
    public void removedVideoShowsItsMessage() throws Exception {
        // av170014 is expected to show the removed-video tip; av170015 instead shows a
        // resolve-failure tip naming the av and part P0, and playback never starts.
        PlayerActivity activity = play(170014);
        assertEquals("视频好像不在了呃~~", text(activity, R.id.loading_tips));
    }

    @Test
    public void resolveFailureShowsTheTip() throws Exception {
        PlayerActivity activity = play(170015);
        assertTrue(text(activity, R.id.loading_tips).startsWith("视频解析失败 (av170015, P0)"));
        assertFalse(activity.mVideoView.isPlaying());
    }

    @Test
    public void mediaErrorOpensTheDialog() throws Exception {
        // The exception is registered for exactly the first part's data source, built from the
        // server's base URL, and before play, so preparing that media fails and an error dialog is
        // expected instead of playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mServer.getBaseUrl() + "/media/50003-2.mp4"),
                new IOException("broken"));
        PlayerActivity activity = play(170003);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(activity.mVideoView.isPlaying());
    }

    @Test
    public void enterPausesAndResumes() throws Exception {
        PlayerActivity activity = play(170003);
        // The first ENTER pauses and moves focus to the resume button; the second ENTER, pressed
        // there, resumes.
        mDriver.sendKeys("ENTER");
        assertFalse(activity.mVideoView.isPlaying());
        assertEquals(R.id.resume, mDriver.focus().getId());
        mDriver.sendKeys("ENTER");
        assertTrue(activity.mVideoView.isPlaying());
    }

    @Test
    public void rightSeeksForward() throws Exception {
        PlayerActivity activity = play(170003);
        int before = activity.mVideoView.getCurrentPosition();
        // The start position is read before the key, and the wait gives the seek time to apply, so
        // the bound counts just one step and no played time.
        mDriver.sendKeys("DPAD_RIGHT", "wait:1500");
        // One step is 1% of the ten minutes.
        assertTrue(activity.mVideoView.getCurrentPosition() >= before + 6000);
    }

    @Test
    public void menuSwitchesQualityAtTheSamePosition() throws Exception {
        PlayerActivity activity = play(170003);
        // MENU opens the panel that holds the quality group; the position is read after it so the
        // switch can be checked against it.
        mDriver.sendKeys("MENU");
        int position = activity.mVideoView.getCurrentPosition();
        RadioGroup quality = (RadioGroup) activity.findViewById(R.id.media_quality);
        // check(1) selects the radio button whose view id is 1.
        quality.check(1);
        mDriver.settle();
        // Polls at most 20 times at 100 ms of app time each, so about two seconds, until the
        // reload to the quality-1 file shows; the later wait and position check confirm that
        // playback resumed no earlier than before the switch.
        for (int i = 0; i < 20 && !activity.mPlayerContext.mParams.mMediaResource.mPlayIndex.mNormalMrl.endsWith("-1.mp4"); i++) {
            mDriver.sendKey("wait:100");
            mDriver.settle();
        }
        assertTrue(activity.mPlayerContext.mParams.mMediaResource.mPlayIndex.mNormalMrl.endsWith("/media/50003-1.mp4"));
        mDriver.sendKey("wait:500");
        assertTrue(activity.mVideoView.getCurrentPosition() >= position);
    }

    @Test
    public void overlayShowsTheDueCommentsUntilTurnedOff() throws Exception {
        PlayerActivity activity = play(170003);
        // Another 1.5 s lets the first comment fall due. The overlay is the first child of the
        // danmaku_view container, and its earliest visible comment is expected to read "first";
        // the MENU panel's off choice then hides the comments.
        mDriver.sendKey("wait:1500");
        DanmakuSurfaceView overlay = (DanmakuSurfaceView) ((ViewGroup) activity.findViewById(R.id.danmaku_view)).getChildAt(0);
        List<BaseDanmaku> due = overlay.getVisibleDanmakus(activity.mVideoView.getCurrentPosition());
        assertEquals("first", due.get(0).text.toString());
        assertTrue(activity.mDanmakuPlayer.isShowing());
        mDriver.sendKeys("MENU");
        ((RadioGroup) activity.findViewById(R.id.danmaku_toggle)).check(R.id.off);
        mDriver.settle();
        assertFalse(activity.mDanmakuPlayer.isShowing());
    }

    @Test
    public void liveSourceShowsTheCommentsFromTheChatSocket() throws Exception {
        // av170004 is live, and its comments come over a chat socket on real threads. Each round
        // therefore sleeps 50 ms of real time and moves app time by 100 ms, collecting texts until
        // three distinct ones are seen or 300 rounds pass. That is about 15 s real and 30 s app
        // time at most; the assert message prints what was gathered.
        PlayerActivity activity = play(170004);
        DanmakuSurfaceView overlay = (DanmakuSurfaceView) ((ViewGroup) activity.findViewById(R.id.danmaku_view)).getChildAt(0);
        Set<String> texts = new HashSet<String>();
        for (int i = 0; i < 300 && texts.size() < 3; i++) {
            Thread.sleep(50);
            mDriver.sendKey("wait:100");
            for (BaseDanmaku danmaku : overlay.getVisibleDanmakus(activity.mVideoView.getCurrentPosition()))
                texts.add(danmaku.text.toString());
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("live now!", "hello from the chat", "top line")));
    }

    @Test
    public void partChooserPlaysTheOtherPart() throws Exception {
        PlayerActivity activity = play(170003);
        // ENTER pauses and shows the controls, right and centre open the part chooser, and down,
        // right and centre pick the second part. The wait lets it start, and its URL is expected
        // to use media 50004 instead of 50003.
        mDriver.sendKeys("ENTER", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER", "wait:1000");
        assertEquals(1, activity.mVideoIndex);
        assertTrue(activity.mPlayerContext.mParams.mMediaResource.mPlayIndex.mNormalMrl.endsWith("/media/50004-2.mp4"));
    }

    @Test
    public void favouriteButtonAddsTheVideo() throws Exception {
        // Logging in as alice first lets the favourite be accepted. ENTER and two rights reach the
        // favourite button, and the server's favourites list is then expected to start with
        // 170003.
        BLAClient.defaultClient(mContext).callLogin("alice", "alice-pass");
        play(170003);
        mDriver.sendKeys("ENTER", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(170003, BiliFavoriteVideoApi.getFavoriteVideoList(mContext, 1, 20, null).mList.get(0).mAvid);
    }

    @Test
    public void nextPartPlaysAfterCompletion() throws Exception {
        PlayerActivity activity = play(170003);
        // 599000 ms is one second before the ten-minute end, so two seconds of app time reach
        // completion and the second part (index 1) should start.
        activity.mVideoView.seekTo(599000);
        mDriver.sendKey("wait:2000");
        mDriver.settle();
        assertEquals(1, activity.mVideoIndex);
    }

    @Test
    public void breakPointIsSavedOnBackAndOfferedAgain() throws Exception {
        PlayerActivity activity = play(170003);
        // The seek puts playback at 120000 ms, two minutes in. BACK after the wait saves that
        // point, and a fresh player for the same video is expected to start at 120 s; dividing by
        // 1000 ignores any sub-second offset.
        activity.mVideoView.seekTo(120000);
        mDriver.sendKeys("wait:500", "BACK");
        PlayerActivity again = play(170003);
        assertTrue(again != activity);
        assertEquals(120, again.mPlayerContext.mStartTimeMS / 1000);
    }
}
