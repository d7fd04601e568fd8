/*
 * Builds codec settings for a player session from its PlayerParams, and gathers constants and
 * enums for player, decoder and danmaku configuration. createCodecConfig returns a default
 * PlayerCodecConfig when the session or its params are missing. Otherwise buildCodecConfig starts
 * from the play index's first codec config when there is one. It forces the Android player with
 * MediaCodec on, then chooses list playback according to which mrl the index holds. The Player
 * enum here is separate from PlayerCodecConfig.Player, which is the one the builder assigns.
 */
package com.zennelia.tv.tvplayer.player.context;

import android.content.Context;

import com.zennelia.tv.tvplayer.player.media.resource.PlayIndex;
import com.zennelia.tv.tvplayer.player.media.resource.PlayerCodecConfig;
import com.bilibili.PlayerSession;

public class PlayerStrategy {

    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int UNSET_FLAG = -1;
    public static final int FLAG_LEVEL_ONE = 1;
    public static final int FLAG_LEVEL_TWO = 2;
    public static final int UNSET_CODE = -1;

    /**
     * getMaxDecoderCount returns this value, 8.
     */
    public static final int MAX_DECODER_COUNT = 8;

    public static int getMaxDecoderCount() {
        return MAX_DECODER_COUNT;
    }


    public static final int LEVEL_NINE = 9;
    public static final int UNSET_LIMIT = -1;
    public static final int LIMIT_A = 150;
    public static final int LIMIT_B = 100;
    public static final int LIMIT_C = 40;
    public static final int LIMIT_D = 15;

    public static final int LEVEL_UNSET = -1;
    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_DEFAULT = 2;

    /**
     * A null session or null mPlayerParams gives a fresh default config rather than an exception.
     */
    public static PlayerCodecConfig createCodecConfig(PlayerSession session, Context context) {
        if (session != null && session.mPlayerParams != null) {
            return buildCodecConfig(session.mPlayerParams, context);
        } else {
            return new PlayerCodecConfig();
        }
    }

    /**
     * A null media resource yields a default config. Otherwise mPlayIndex is read without a null
     * check, so it must be present.
     */
    private static PlayerCodecConfig buildCodecConfig(PlayerParams params, Context context) {
        MediaResource mMediaResource = params.mMediaResource;
        PlayerCodecConfig config;
        if (mMediaResource == null) {
            config = new PlayerCodecConfig();
        } else {
            PlayIndex mPlayIndex = mMediaResource.mPlayIndex;
            config = new PlayerCodecConfig();
            int configCount;
            // Codec mode 3 ignores any configs in the index and leaves configCount at 0.
            switch (params.mCodecMode) {
                case 3:
                    config.player = PlayerCodecConfig.Player.ANDROID_PLAYER;
                    config.mMediaCodecDirect = 0;
                    config.mUseMediaCodec = true;
                    config.mUseOpenMaxIL = false;
                    configCount = 0;
                    break;
                default:
                    // In the default branch, the first config from the list is reused as is, not
                    // copied, so the assignments below change that list entry itself.
                    if (mPlayIndex.mPlayerCodecConfigList != null && mPlayIndex.mPlayerCodecConfigList.size() > 0) {
                        config = mPlayIndex.mPlayerCodecConfigList.get(0);
                        configCount = 1;
                    } else {
                        configCount = 0;
                    }
                    config.player = PlayerCodecConfig.Player.ANDROID_PLAYER;
                    config.mMediaCodecDirect = 0;
                    config.mUseMediaCodec = true;
                    config.mUseOpenMaxIL = false;
                    break;
            }
            // A normal mrl selects single playback and an index mrl selects the list player. With
            // neither, only the player kind is set and mUseListPlayer keeps its prior value.
            if (mPlayIndex.hasNormalMrl()) {
                config.mUseListPlayer = false;
            } else if (mPlayIndex.hasIndexMrl()) {
                config.mUseListPlayer = true;
            } else {
                config.player = PlayerCodecConfig.Player.ANDROID_PLAYER;
            }
            // OpenMaxIL is switched on only for mode 0 with no config from the index. Mode 0 with
            // an empty list gives true here; mode 0 with one list entry, or mode 3, keeps the
            // false set above.
            if (configCount == 0 && params.mCodecMode == 0) {
                config.mMediaCodecDirect = 0;
                config.mUseMediaCodec = true;
                config.mUseOpenMaxIL = true;
            }
        }
        return config;
    }

    public enum Player {
        NONE, ANDROID_PLAYER, ANDROID_LIST_PLAYER
    }

    public static final float SPEED_DEFAULT = 1.0f;
    public static final float ALPHA_FACTOR_MAX = 2.0f;


    public static final float DANMAKU_TEXT_SIZE_SCALE_DEFAULT = 0.9f;
    public static final float DANMAKU_STROKE_WIDTH_SCALE_DEFAULT = 0.8f;
    public static final float DURATION_FACTOR_DEFAULT = 1.0f;
    public static final float ALPHA_FACTOR_DEFAULT = 1.0f;

    public static final int UNSET_VALUE = -1;
    public static final float SCALE_MAX_LARGE = 2.0f;
    public static final float SCALE_MAX_EXTRA = 2.5f;

    public static final boolean DEFAULT_ENABLED = true;
    public static final int UNSET_INDEX = -1;


    /**
     * Each code equals its constant's position in declaration order, 0 through 3.
     */
    public enum AspectRatio {
        RATIO_ADJUST_CONTENT(0),
        RATIO_ADJUST_SCREEN(1),
        RATIO_4_3_INSIDE(2),
        RATIO_16_9_INSIDE(3);
        private final int mRatioCode;

        AspectRatio(int code) {
            this.mRatioCode = code;
        }

        public final int getCode() {
            return this.mRatioCode;
        }

        /**
         * Cycles through the values in declaration order, wrapping from RATIO_16_9_INSIDE back to
         * RATIO_ADJUST_CONTENT.
         */
        public final AspectRatio next() {
            AspectRatio[] values = values();
            if (this.ordinal() + 1 >= values.length) {
                return values[0];
            }
            return values[this.ordinal() + 1];
        }
    }

}
