/*
 * Holds an ordered list of PlayIndex entries for one video. Callers can take the first entry or
 * pick one by type tag. VodResolver is the contract for code that builds a VodIndex from a
 * context, a cache-refresh flag and an int quality. The list moves through a Bundle and through
 * JSON under the "vod_list" key. Each override calls the superclass first and then handles the
 * list itself, and each read replaces mVodList outright.
 */
package tv.danmaku.media.resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import tv.danmaku.android.util.JSONParcelableHelper;
import tv.danmaku.bili.annotations.blbundle.BLBundleObject;

/**
 * Groups the PlayIndex variants of one video, each told apart by its type tag.
 */
public final class VodIndex extends BLBundleObject {
    public static interface VodResolver {

        /**
         * The checked exceptions cover I/O, HTTP, XML, JSON and resolution failures, and each one
         * propagates to the caller.
         */
        public abstract VodIndex resolve(Context context, boolean refreshCache, int quality)
                throws IOException, HttpException, SAXException, ResolveException, JSONException;
    }


    public VodIndex() {
        // The list is created up front so that lookups on a new, unfilled instance see an empty
        // list instead of null.
        mVodList = new ArrayList();
    }

    public VodIndex(Parcel parcel) {
        mVodList = new ArrayList();
        // The list is created first, but readFromBundle replaces it with the bundle's list or a
        // fresh empty one.
        readFromBundle(parcel.readBundle(VodIndex.class.getClassLoader()));
    }

    /**
     * Returns the first entry whose type tag matches, ignoring case. Entries with an empty tag are
     * skipped. An empty argument or no match gives null.
     */
    public PlayIndex findPlayIndexByTypeTag(String typeTag) {
        if(!TextUtils.isEmpty(typeTag)) {
            Iterator iterator = mVodList.iterator();
            // Example: with tags "flv", "" and "MP4" and the argument "mp4", the empty tag is
            // skipped and the third entry is returned.
            do {
                if(!iterator.hasNext())
                    break;
                PlayIndex playindex = (PlayIndex) iterator.next();
                if(!TextUtils.isEmpty(playindex.mTypeTag) && typeTag.equalsIgnoreCase(playindex.mTypeTag))
                    return playindex;
            } while(true);
        }
        return null;
    }

    /**
     * Returns null when the list is empty.
     */
    public PlayIndex getFirstPlayIndex() {
        // A size of at least 1 means the list is non-empty, so index 0 exists.
        if(mVodList.size() >= 1)
            return mVodList.get(0);
        else
            return null;
    }

    public boolean isEmptyVod() {
        // Treats a null list the same as an empty one.
        return mVodList == null || mVodList.isEmpty();
    }

    public ArrayList<PlayIndex> mVodList;
    private static final String VOD_LIST_KEY = "vod_list";

    @Override
    public void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        // The list is written separately under its own key, after the superclass has stored its
        // own data.
        bundle.putParcelableArrayList(VOD_LIST_KEY, mVodList);
    }

    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);
        ArrayList<PlayIndex> list = bundle.getParcelableArrayList(VOD_LIST_KEY);
        // A missing key yields null. Falling back to an empty list keeps getFirstPlayIndex and
        // findPlayIndexByTypeTag from hitting a null list.
        mVodList = list != null ? list : new ArrayList<PlayIndex>();
    }

    @Override
    public void readFromJSONObject(JSONObject jo) throws JSONException {
        super.readFromJSONObject(jo);
        // A fresh empty list is passed to the helper as the last argument, and the helper's result
        // becomes mVodList.
        mVodList = JSONParcelableHelper.readArrayListFromJSONObject(jo, VOD_LIST_KEY, PlayIndex.class,
                new ArrayList<PlayIndex>());
    }

    @Override
    public void writeToJSONObject(JSONObject jo) throws JSONException {
        super.writeToJSONObject(jo);
        JSONParcelableHelper.writeArrayListToJSONObject(jo, VOD_LIST_KEY, mVodList);
    }

    /**
     * Each parcel is rebuilt through the Parcel constructor, which reads the bundle back into
     * mVodList.
     */
    public static final Parcelable.Creator<VodIndex> CREATOR = new Parcelable.Creator<VodIndex>() {
        @Override
        public VodIndex createFromParcel(Parcel source) {
            return new VodIndex(source);
        }

        @Override
        public VodIndex[] newArray(int size) {
            return new VodIndex[size];
        }
    };

}
