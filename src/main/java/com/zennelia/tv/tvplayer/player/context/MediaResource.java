package com.zennelia.tv.tvplayer.player.context;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennelia.tv.tvplayer.player.media.resource.PlayIndex;
import com.zennelia.tv.tvplayer.player.media.resource.ResolveException;
import com.zennelia.tv.tvplayer.player.media.resource.ResolveParams;
import com.zennelia.tv.tvplayer.player.media.resource.Segment;
import com.zennelia.tv.tvplayer.player.media.resource.VodIndex;
import com.bilibili.MediaResourceCreator;
import com.bilibili.MediaResourceResolver;

import tv.danmaku.android.annotations.blbundle.BLBundleObject;
import tv.danmaku.android.annotations.blbundle.BLBundleObjectField;

public class MediaResource extends BLBundleObject {

    @BLBundleObjectField(name = "play_index")
    public PlayIndex mPlayIndex;
    @BLBundleObjectField(name = "vod_index")
    public VodIndex mVodIndex;

    /**
     * Android finds a Parcelable's creator through this static field named CREATOR.
     */
    public static final Parcelable.Creator<MediaResource> CREATOR = new MediaResourceCreator();

    /**
     * False when there is no play index at all, not only when its source is unplayable.
     */
    public final boolean hasPlayableIndex() {
        return mPlayIndex != null && mPlayIndex.hasPlayableSource();
    }

    public interface Resolver {
        MediaResource resolve(Context context, ResolveParams params) throws ResolveException;

        String getType();

        Segment resolveSegment(Context context, PlayIndex playIndex, int segmentIndex) throws ResolveException;
    }

    public MediaResource() {
    }

    /**
     * Fields are filled from the parcel, not left at their defaults.
     */
    public MediaResource(Parcel parcel) {
        readFromParcel(parcel);
    }

    public MediaResource(PlayIndex playIndex) {
        mPlayIndex = playIndex;
    }

    // The resolver argument is not kept.
    public MediaResource(PlayIndex playIndex, VodIndex vodIndex, MediaResourceResolver resolver) {
        // Both indexes are stored as given, null included.
        mPlayIndex = playIndex;
        mVodIndex = vodIndex;
    }
}
