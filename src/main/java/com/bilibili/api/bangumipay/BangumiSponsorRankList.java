/*
 * Models a sponsor leaderboard response: a user count, the caller's own rank as MyRank, the ranked
 * list of BangumiSponsorRank entries, and weekly and total sponsor counts, each mapped from a JSON
 * key. It is Parcelable, nesting MyRank with writeParcelable and the list with writeTypedList, so
 * the Parcel constructor must read in the same order. equals and hashCode cover the same five
 * fields, so they stay consistent with each other for comparisons and hashed collections.
 */
package com.bilibili.api.bangumipay;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BangumiSponsorRankListCreator;
import com.bilibili.MyRankCreator;

import java.util.List;

public class BangumiSponsorRankList implements Parcelable {
    @JSONField(name = "users")
    public int mUsers;
    @JSONField(name = "mine")
    public MyRank myRank;

    @JSONField(name = "list")
    public List<BangumiSponsorRank> mLists;

    @JSONField(name = "week_bp_count")
    public int mWeekPayUsers;

    @JSONField(name = "total_bp_count")
    public int mTotalPayUsers;

    /**
     * equals, hashCode and toString ignore this flag, so two lists that differ only here compare
     * equal.
     */
    public boolean isForcePickUp;//是否是强制选中的


    public BangumiSponsorRankList() {
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BangumiSponsorRankList)) return false;

        BangumiSponsorRankList that = (BangumiSponsorRankList) o;

        if (mUsers != that.mUsers) return false;
        if (mWeekPayUsers != that.mWeekPayUsers) return false;
        if (mTotalPayUsers != that.mTotalPayUsers) return false;
        // Null-safe comparison: two null ranks are equal, while a null and a non-null rank are
        // not.
        if (myRank != null ? !myRank.equals(that.myRank) : that.myRank != null) return false;
        return mLists != null ? mLists.equals(that.mLists) : that.mLists == null;

    }

    @Override
    public int hashCode() {
        // Uses a 31-multiplier hash over the fields that equals compares; a null rank or list
        // contributes 0.
        int result = mUsers;
        result = 31 * result + (myRank != null ? myRank.hashCode() : 0);
        result = 31 * result + (mLists != null ? mLists.hashCode() : 0);
        result = 31 * result + mWeekPayUsers;
        result = 31 * result + mTotalPayUsers;
        return result;
    }

    @Override
    public String toString() {
        return "BangumiSponsorRankList{" +
                "mUsers=" + mUsers +
                ", myRank=" + myRank +
                ", mLists=" + mLists +
                ", mWeekPayUsers=" + mWeekPayUsers +
                ", mTotalPayUsers=" + mTotalPayUsers +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The caller's own entry. equals and hashCode use mCount and mRank, the same two fields that
     * are written to the Parcel.
     */
    public static class MyRank implements Parcelable {
        @JSONField(name = "count")
        public String mCount;

        @JSONField(name = "rank")
        public int mRank;


        @Override
        public String toString() {
            return "MyRank{" +
                    "mCount=" + mCount +
                    ", mRank=" + mRank +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MyRank)) return false;

            MyRank myRank = (MyRank) o;

            if (mRank != myRank.mRank) return false;
            return mCount != null ? mCount.equals(myRank.mCount) : myRank.mCount == null;

        }

        @Override
        public int hashCode() {
            int result = mCount != null ? mCount.hashCode() : 0;
            result = 31 * result + mRank;
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @JSONField(name = "message")
        public String mMessage;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mCount);
            dest.writeInt(this.mRank);
        }

        public MyRank() {
        }

        /**
         * Reads mCount then mRank, the order in which writeToParcel writes them.
         */
        public MyRank(Parcel in) {
            this.mCount = in.readString();
            this.mRank = in.readInt();
        }

        public static final Parcelable.Creator<MyRank> CREATOR = new MyRankCreator();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mUsers);
        // writeParcelable records the class name of MyRank, so the read side needs a class loader
        // that can resolve it; a null rank is written and read back as null.
        dest.writeParcelable(this.myRank, flags);
        // writeTypedList writes a length followed by each element; a null list is written as -1,
        // and createTypedArrayList returns null for it.
        dest.writeTypedList(this.mLists);
        dest.writeInt(this.mWeekPayUsers);
        dest.writeInt(this.mTotalPayUsers);
    }

    public BangumiSponsorRankList(Parcel in) {
        this.mUsers = in.readInt();
        // Passing the class loader of MyRank lets readParcelable resolve the class name that
        // writeParcelable stored.
        this.myRank = in.readParcelable(MyRank.class.getClassLoader());
        this.mLists = in.createTypedArrayList(BangumiSponsorRank.CREATOR);
        this.mWeekPayUsers = in.readInt();
        this.mTotalPayUsers = in.readInt();
    }

    public static final Parcelable.Creator<BangumiSponsorRankList> CREATOR = new BangumiSponsorRankListCreator();
}
