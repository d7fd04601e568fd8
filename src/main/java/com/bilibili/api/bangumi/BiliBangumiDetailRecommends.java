/*
 * Models a season's recommendation list as fastjson parses it: the current season's id and title
 * plus a list of Recommends entries, each describing another bangumi season. Both the outer and
 * the nested class are Parcelable. The outer parcel embeds the list through Recommends.CREATOR, so
 * each entry goes through Recommends' own write and read methods.
 */
package com.bilibili.api.bangumi;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BiliBangumiDetailRecommends implements Parcelable {

    @JSONField(name = "season_id")
    public int mCurrentSeasonId;

    @JSONField(name = "title")
    public String mCurrentTitle;

    @JSONField(name = "list")
    public List<Recommends> mRecommends;

    public BiliBangumiDetailRecommends() {
    }


    protected BiliBangumiDetailRecommends(Parcel in) {
        mCurrentSeasonId = in.readInt();
        mCurrentTitle = in.readString();
        // The list is rebuilt through Recommends.CREATOR, matching writeTypedList in
        // writeToParcel. A null list written there is read back as null.
        mRecommends = in.createTypedArrayList(Recommends.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mCurrentSeasonId);
        dest.writeString(this.mCurrentTitle);
        dest.writeTypedList(this.mRecommends);
    }

    public static final Creator<BiliBangumiDetailRecommends> CREATOR = new Creator<BiliBangumiDetailRecommends>() {
        @Override
        public BiliBangumiDetailRecommends createFromParcel(Parcel source) {
            return new BiliBangumiDetailRecommends(source);
        }

        @Override
        public BiliBangumiDetailRecommends[] newArray(int size) {
            return new BiliBangumiDetailRecommends[size];
        }
    };

    public static class Recommends implements Parcelable {

        @JSONField(name = "bangumi_id")
        public int mBangumiId;

        @JSONField(name = "cover")
        public String mCover;

        @JSONField(name = "evaluate")
        public String mEvaluate;

        @JSONField(name = "follow")
        public int mFollow;

        /**
         * fastjson maps the JSON key isfinish here and season_status to seasonStatus. This class
         * checks no range on either int.
         */
        @JSONField(name = "isfinish")
        public int isFinished;
        @JSONField(name = "season_status")
        public int seasonStatus;

        @JSONField(name = "season_id")
        public int mSeasonId;

        @JSONField(name = "title")
        public String mTitle;

        @JSONField(name = "total_count")
        public int mTotalCount;
        @JSONField(name = "badge")
        public String badge;
        public Recommends() {
        }

        /**
         * Read order must mirror writeToParcel exactly. seasonStatus travels after mTotalCount,
         * and badge comes last, not in declaration order, so moving a field means editing both
         * methods in step. The ints bangumiId, follow, isFinished, seasonId, totalCount and
         * seasonStatus are interleaved with the strings cover, evaluate, title and badge.
         */
        protected Recommends(Parcel in) {
            mBangumiId = in.readInt();
            mCover = in.readString();
            mEvaluate = in.readString();
            mFollow = in.readInt();
            isFinished = in.readInt();
            mSeasonId = in.readInt();
            mTitle = in.readString();
            mTotalCount = in.readInt();
            seasonStatus = in.readInt();
            badge = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mBangumiId);
            dest.writeString(this.mCover);
            dest.writeString(this.mEvaluate);
            dest.writeInt(this.mFollow);
            dest.writeInt(this.isFinished);
            dest.writeInt(this.mSeasonId);
            dest.writeString(this.mTitle);
            dest.writeInt(this.mTotalCount);
            dest.writeInt(this.seasonStatus);
            dest.writeString(this.badge);
        }

        /**
         * Serves standalone Recommends parcels and is also used by the outer class to read its
         * typed list.
         */
        public static final Creator<Recommends> CREATOR = new Creator<Recommends>() {
            @Override
            public Recommends createFromParcel(Parcel source) {
                return new Recommends(source);
            }

            @Override
            public Recommends[] newArray(int size) {
                return new Recommends[size];
            }
        };
    }
}
