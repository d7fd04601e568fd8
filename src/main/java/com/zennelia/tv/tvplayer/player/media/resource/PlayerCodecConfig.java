/*
 * Holds the choice of player for an item, along with decoder, buffer and codec flags. The player
 * enum has no bundle annotation, so each readFrom and writeTo override calls the base class first
 * and then moves the player by its enum name under the key "player". On reading, a missing or
 * unknown name falls back to NONE. decoderType and bufferCount also have no annotations.
 */
package com.zennelia.tv.tvplayer.player.media.resource;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.PlayerCodecConfigCreator;

import tv.danmaku.android.annotations.blbundle.BLBundleBoolField;
import tv.danmaku.android.annotations.blbundle.BLBundleIntField;
import tv.danmaku.android.annotations.blbundle.BLBundleObject;

public final class PlayerCodecConfig extends BLBundleObject {
    public static enum Player {
        NONE,
        ANDROID_PLAYER,
        TENCENT_PLAYER;
    }

    /**
     * bufferCount starts at 2; every other setting starts off, at zero or at NONE.
     */
    public PlayerCodecConfig() {
        player = Player.NONE;
        mUseListPlayer = false;
        decoderType = 0;
        bufferCount = 2;
        mMediaCodecDirect = 0;
        mUseMediaCodec = false;
        mUseOpenMaxIL = false;
    }

    /**
     * Copies only player and mUseListPlayer; the codec, decoder and buffer fields keep the
     * defaults set just above, so bufferCount is 2 whatever the source held.
     */
    public PlayerCodecConfig(PlayerCodecConfig playercodecconfig) {
        player = Player.NONE;
        mUseListPlayer = false;
        decoderType = 0;
        bufferCount = 2;
        mMediaCodecDirect = 0;
        mUseMediaCodec = false;
        mUseOpenMaxIL = false;
        player = playercodecconfig.player;
        mUseListPlayer = playercodecconfig.mUseListPlayer;
    }

    @Override
    public void readFrom(Bundle bundle) {
        super.readFrom(bundle);
        String s = bundle.getString("player");
        if(TextUtils.isEmpty(s))
            s = "none";
        try {
            player = Enum.valueOf(Player.class, s);
        }
        catch(Exception exception) {
            player = Player.NONE;
        }
    }

    @Override
    public void readFrom(JSONObject jsonobject)
            throws com.alibaba.fastjson.JSONException {
        super.readFrom(jsonobject);
        // A missing key yields null; valueOf(null) then throws, and the catch assigns NONE.
        String s = jsonobject.getString("player");
        try {
            player = Player.valueOf(s);
        }
        catch(Exception exception) {
            player = Player.NONE;
        }
    }

    @Override
    public void writeTo(Bundle bundle) {
        super.writeTo(bundle);
        // Writes the exact constant name, the form that valueOf reads back.
        bundle.putString("player", player.name());
    }

    @Override
    public void writeTo(JSONObject jsonobject)
            throws com.alibaba.fastjson.JSONException {
        super.writeTo(jsonobject);
        jsonobject.put("player", player.name());
    }

    private static final String PLAYER_KEY = "player";

    public Player player;

    @BLBundleBoolField(defValue = false, name = "use_list_player")
    public boolean mUseListPlayer;
    public int decoderType;

    public int bufferCount;

    @BLBundleIntField(defValue = 0, name = "media_codec_direct")
    public int mMediaCodecDirect;

    @BLBundleBoolField(defValue = false, name = "use_mdeia_codec")
    public boolean mUseMediaCodec;

    @BLBundleBoolField(defValue = false, name = "use_open_max_il")
    public boolean mUseOpenMaxIL;
    public static final Parcelable.Creator<PlayerCodecConfig> CREATOR = new PlayerCodecConfigCreator();


}
