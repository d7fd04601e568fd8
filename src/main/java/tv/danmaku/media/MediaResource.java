/*
 * Wraps the play index and vod index of a resolved media item and stores both as annotated object
 * fields through BLBundleObject. Across processes it travels as a Parcel holding one Bundle,
 * rebuilt by CREATOR through the Parcel constructor. Resolver is the contract for producing one
 * from ResolveParams.
 */
package tv.danmaku.media;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import tv.danmaku.bili.annotations.blbundle.BLBundleObject;
import tv.danmaku.bili.annotations.blbundle.BLBundleObjectField;
import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.media.resource.PlayIndex;
import tv.danmaku.media.resource.ResolveException;
import tv.danmaku.media.resource.VodIndex;

public class MediaResource extends BLBundleObject {

    @BLBundleObjectField(name = "play_index")
    public PlayIndex mPlayIndex;
    @BLBundleObjectField(name = "vod_index")
    public VodIndex mVodIndex;

    public static final Parcelable.Creator<MediaResource> CREATOR = new Parcelable.Creator<MediaResource>() {
        @Override
        public MediaResource createFromParcel(Parcel source) {
            return new MediaResource(source);
        }

        @Override
        public MediaResource[] newArray(int size) {
            return new MediaResource[size];
        }
    };

    /**
     * Requires a play index that itself reports playable, so a freshly constructed instance, which
     * has no play index, is not playable.
     */
    public final boolean isPlayable() {
        return mPlayIndex != null && mPlayIndex.isPlayable();
    }

    /**
     * Produces a MediaResource from ResolveParams and signals failure by throwing
     * ResolveException.
     */
    public interface Resolver {
        MediaResource resolve(Context context, ResolveParams params) throws ResolveException;
    }

    public MediaResource() {
    }

    /**
     * Reads one Bundle using this class's loader so the nested index objects can be rebuilt, then
     * fills the fields from it.
     */
    public MediaResource(Parcel parcel) {
        readFromBundle(parcel.readBundle(MediaResource.class.getClassLoader()));
    }

    /**
     * Sets only the play index; mVodIndex stays null.
     */
    public MediaResource(PlayIndex playIndex) {
        mPlayIndex = playIndex;
    }
}
