/*
 * Holds entries of a search answer. fastjson fills the fields, with JSONField mapping the answer's
 * keys onto the m-prefixed names. Video can also travel in a Parcel: its Parcel constructor and
 * writeToParcel handle the six fields in one fixed order, which is id, cover, title, author, plays
 * and danmakus.
 */
package com.bilibili;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An entry of a search's answer.
 */
public class SearchItem {
    /** A video found. */
    public static class Video extends SearchItem implements Parcelable {
        @JSONField(name = "aid")
        public int mAid;
        @JSONField(name = "cover")
        public String mCover;
        @JSONField(name = "title")
        public String mTitle;
        @JSONField(name = "author")
        public String mAuthor;
        @JSONField(name = "play")
        public int mPlays;
        @JSONField(name = "danmaku")
        public int mDanmakus;

        /**
         * The public empty constructor lets fastjson create a Video before it fills the fields.
         */
        public Video() {
        }

        /**
         * Reads in exactly the order that writeToParcel writes, so any change to one side must be
         * made in the other as well.
         */
        Video(Parcel in) {
            mAid = in.readInt();
            mCover = in.readString();
            mTitle = in.readString();
            mAuthor = in.readString();
            mPlays = in.readInt();
            mDanmakus = in.readInt();
        }

        @Override
        public int describeContents() {
            // Nothing here is a file descriptor, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mAid);
            dest.writeString(mCover);
            dest.writeString(mTitle);
            dest.writeString(mAuthor);
            dest.writeInt(mPlays);
            dest.writeInt(mDanmakus);
        }

        /**
         * Android looks up this public static CREATOR field to rebuild a Video from a Parcel.
         */
        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel in) {
                return new Video(in);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };
    }
}
