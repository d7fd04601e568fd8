/*
 * Converts player resource descriptions between the media-resource library types and the player
 * core's own types. The PlayIndex overload copies the top-level fields and calls the Segment
 * overload for each segment in the list. The two codec-config overloads map in opposite
 * directions, turning the player enum into its ordinal and back. A null PlayIndex or Segment gives
 * null, while a null config gives a default-constructed object.
 */
package tv.danmaku.videoplayer.basic.utils;

import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.PlayerCodecConfig;
import com.bilibili.lib.media.resource.Segment;

import tv.danmaku.videoplayer.core.media.resource.MediaSource;
import tv.danmaku.videoplayer.core.media.resource.PlayerConfig;
import tv.danmaku.videoplayer.core.media.resource.SegmentSource;

public class PlayerTranslator {

    public static MediaSource translate(PlayIndex index) {
        MediaSource mediaSource = null;

        if (index != null) {
            mediaSource = new MediaSource();
            mediaSource.mTypeTag = index.mTypeTag;
            mediaSource.mDescription = index.mDescription;
            mediaSource.mUrl = index.mUrl;
            mediaSource.mUserAgent = index.mUserAgent;

            if (index.mSegmentList != null) {
                for (Segment seg : index.mSegmentList) {
                    if (seg != null) {
                        // Null segments are skipped, so the resulting list can be shorter than the
                        // source list but never holds null entries.
                        mediaSource.mSegmentList.add(translate(seg));
                    }
                }
            }
        }

        return mediaSource;
    }

    public static SegmentSource translate(Segment seg) {
        SegmentSource segment = null;

        if (seg != null) {
            segment = new SegmentSource();
            segment.mUrl = seg.mUrl;
            segment.mDuration = seg.mDuration;
        }

        return segment;
    }

    public static PlayerCodecConfig translate(PlayerConfig config) {
        PlayerCodecConfig playerCodecConfig = new PlayerCodecConfig();

        if (config != null) {
            try {
                // Any index outside the enum's range throws and falls back to NONE; for example,
                // mPlayer = -1 yields NONE instead of propagating an
                // ArrayIndexOutOfBoundsException.
                playerCodecConfig.mPlayer = PlayerCodecConfig.Player.values()[config.mPlayer];
            } catch (Exception e) {
                playerCodecConfig.mPlayer = PlayerCodecConfig.Player.NONE;
            }

            playerCodecConfig.mUseListPlayer = config.mUseListPlayer;
            playerCodecConfig.mUseIJKMediaCodec = config.mUseIJKMediaCodec;
            playerCodecConfig.mRetryCount = config.mRetryCount;
            playerCodecConfig.mTotalRetryCount = config.mTotalRetryCount;
        }

        return playerCodecConfig;
    }

    public static PlayerConfig translate(PlayerCodecConfig playerConfig) {
        PlayerConfig config = new PlayerConfig();

        if (playerConfig != null) {
            // This is the inverse of the values() lookup, so an in-range player survives a round
            // trip; a null mPlayer here throws a NullPointerException.
            config.mPlayer = playerConfig.mPlayer.ordinal();

            config.mUseListPlayer = playerConfig.mUseListPlayer;
            config.mUseIJKMediaCodec = playerConfig.mUseIJKMediaCodec;
            config.mRetryCount = playerConfig.mRetryCount;
            config.mTotalRetryCount = playerConfig.mTotalRetryCount;
        }

        return config;
    }
}
