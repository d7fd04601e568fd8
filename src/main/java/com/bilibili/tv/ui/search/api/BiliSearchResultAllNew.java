/*
 * Holds one parsed search response (tracking id, page number, result items and navigation tabs)
 * and lets it cross Android component boundaries as a Parcelable. Fastjson fills the public
 * fields, and JSONField annotations map snake-case or differently cased keys. The Parcel
 * constructors and writeToParcel mirror each other field by field, and each CREATOR hands them to
 * the platform. isEmpty reports whether any season, movie or archive result is present.
 */
package com.bilibili.tv.ui.search.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * class for parse search result
 */
@Keep
public class BiliSearchResultAllNew implements Parcelable {
    /**
     * Filled from the JSON key trackid, whose casing differs from the field name.
     */
    public
    @JSONField(name="trackid")
    String trackId;
    public int page;
    public BiliSearchResultNew items;
    public ArrayList<NavInfo> nav;

    public BiliSearchResultAllNew() { }

    /**
     * Reads must follow the order that writeToParcel writes: page, then nav, then items, then trackId. Changing
     * one side without the other misreads every field that follows.
     */
    protected BiliSearchResultAllNew(Parcel in) {
        page = in.readInt();
        nav = in.createTypedArrayList(NavInfo.CREATOR);
        // writeParcelable records the concrete class, so a null items field round-trips as null,
        // and this class loader lets the nested type be resolved.
        items = in.readParcelable(BiliSearchResultNew.class.getClassLoader());
        trackId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeTypedList(nav);
        dest.writeParcelable(items, flags);
        dest.writeString(trackId);
    }

    public static final Creator<BiliSearchResultAllNew> CREATOR = new Creator<BiliSearchResultAllNew>() {
        @Override
        public BiliSearchResultAllNew createFromParcel(Parcel in) {
            return new BiliSearchResultAllNew(in);
        }

        @Override
        public BiliSearchResultAllNew[] newArray(int size) {
            return new BiliSearchResultAllNew[size];
        }
    };

    /**
     * True when items is null or when all three lists are null or empty. For example, an empty
     * season, a null movie and one archive entry give false. page and nav are ignored.
     */
    public boolean isEmpty() {
        return items == null ||
                ((items.season == null || items.season.size() == 0) &&
                        (items.movie == null || items.movie.size() == 0) &&
                        (items.archive == null || items.archive.size() == 0));
    }

    @Keep
    public static class NavInfo implements Parcelable {
        public String name;
        public int total;
        public int pages;
        public int type;
        /**
         * Filled from the JSON key show_more.
         */
        public
        @JSONField(name = "show_more")
        int showMore;
        public int tabIndex;

        public NavInfo() { }

        /**
         * Reads name, total, pages, type, showMore, tabIndex in exactly the order writeToParcel
         * writes them, so both methods must change together.
         */
        protected NavInfo(Parcel in) {
            name = in.readString();
            total = in.readInt();
            pages = in.readInt();
            type = in.readInt();
            showMore = in.readInt();
            tabIndex = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(total);
            dest.writeInt(pages);
            dest.writeInt(type);
            dest.writeInt(showMore);
            dest.writeInt(tabIndex);
        }

        public static final Creator<NavInfo> CREATOR = new Creator<NavInfo>() {
            @Override
            public NavInfo createFromParcel(Parcel in) {
                return new NavInfo(in);
            }

            @Override
            public NavInfo[] newArray(int size) {
                return new NavInfo[size];
            }
        };
    }

}
