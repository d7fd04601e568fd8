/*
 * Carries a search answer's three lists of SearchItem.Video as a Parcelable. writeToParcel writes
 * season, movie and archive in that order, and the Parcel constructor reads them back in the same
 * order.
 */
package com.bilibili.tv.ui.search.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.SearchItem;

import java.util.ArrayList;

/**
 * The entries of a search's answer by kind: bangumi seasons, movies and videos (archive).
 */
public class BiliSearchResultNew implements Parcelable {
    public ArrayList<SearchItem.Video> season;
    public ArrayList<SearchItem.Video> movie;
    public ArrayList<SearchItem.Video> archive;

    /**
     * Leaves all three lists null.
     */
    public BiliSearchResultNew() {
    }

    protected BiliSearchResultNew(Parcel in) {
        // Reads must keep the write order; swapping two of them would put one kind's entries into
        // another's list.
        season = in.createTypedArrayList(SearchItem.Video.CREATOR);
        movie = in.createTypedArrayList(SearchItem.Video.CREATOR);
        archive = in.createTypedArrayList(SearchItem.Video.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(season);
        dest.writeTypedList(movie);
        dest.writeTypedList(archive);
    }

    public static final Creator<BiliSearchResultNew> CREATOR = new Creator<BiliSearchResultNew>() {
        @Override
        public BiliSearchResultNew createFromParcel(Parcel in) {
            return new BiliSearchResultNew(in);
        }

        @Override
        public BiliSearchResultNew[] newArray(int size) {
            return new BiliSearchResultNew[size];
        }
    };
}
