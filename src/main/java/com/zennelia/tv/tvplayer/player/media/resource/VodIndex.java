package com.zennelia.tv.tvplayer.player.media.resource;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.bilibili.VodIndexCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpException;
import org.xml.sax.SAXException;

import tv.danmaku.android.annotations.blbundle.BLBundleObject;
import tv.danmaku.android.annotations.blbundle.BLBundleTypedListField;

/**
 * Groups the PlayIndex variants of one video, each told apart by its type tag.
 */
public final class VodIndex extends BLBundleObject {
    public static interface VodResolver {

        public abstract VodIndex resolve(Context context, boolean refreshCache, int quality)
                throws IOException, HttpException, SAXException, ResolveException, JSONException;
    }


    public VodIndex() {
        mVodList = new ArrayList();
    }

    public VodIndex(Parcel parcel) {
        mVodList = new ArrayList();
        readFromParcel(parcel);
    }

    /**
     * Returns the first entry whose type tag matches, ignoring case. Entries with an empty tag are
     * skipped. An empty argument or no match gives null.
     */
    public PlayIndex findPlayIndexByTypeTag(String typeTag) {
        if(!TextUtils.isEmpty(typeTag)) {
            Iterator iterator = mVodList.iterator();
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
        if(mVodList.size() >= 1)
            return mVodList.get(0);
        else
            return null;
    }

    public boolean isEmptyVod() {
        // Treats a null list the same as an empty one.
        return mVodList == null || mVodList.isEmpty();
    }

    @BLBundleTypedListField(name = "vod_list")
    public ArrayList<PlayIndex> mVodList;
    private static final String VOD_LIST_KEY = "vod_list";

    public static final Parcelable.Creator<VodIndex> CREATOR = new VodIndexCreator();

}
