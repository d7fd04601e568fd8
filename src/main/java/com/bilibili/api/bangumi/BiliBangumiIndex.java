/*
 * A season index entry, filled from JSON by its JSONField names and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same eleven
 * fields in the same order, so adding a field means changing both.
 */
package com.bilibili.api.bangumi;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliBangumiIndexCreator;

public class BiliBangumiIndex implements Parcelable {
	@JSONField(name = "cover")
	public String cover;

	@Override
	public String toString() {
		// Prints only seasonId and title, for example tag:{123:Some title}.
		return "tag:{" + seasonId + ":" + title + "}";
	}

	@JSONField(name = "favorites")
	public int favorites;
	@JSONField(name = "is_finish")
	public int isFinish;

	@JSONField(name = "newest_ep_index")
	public String newestEpIndex;
	@JSONField(name = "pub_time")
	public long pubTime;
	@JSONField(name = "season_id")
	public String seasonId;
	@JSONField(name = "title")
	public String title;
	@JSONField(name = "total_count")
	public int totalCount;
	@JSONField(name = "update_time")
	public long updateTime;
	@JSONField(name = "url")
	public String url;
	@JSONField(name = "week")
	public String week;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cover);
		dest.writeInt(favorites);
		dest.writeInt(isFinish);
		dest.writeString(newestEpIndex);
		dest.writeLong(pubTime);
		dest.writeString(seasonId);
		dest.writeString(title);
		dest.writeInt(totalCount);
		dest.writeLong(updateTime);
		dest.writeString(url);
		dest.writeString(week);
	}

	public BiliBangumiIndex() {
	}


	/**
	 * Unparcelling goes through BiliBangumiIndexCreator rather than an inline creator.
	 */
	public static final Parcelable.Creator<BiliBangumiIndex> CREATOR = new BiliBangumiIndexCreator();

	public BiliBangumiIndex(Parcel src) {
		this.cover = src.readString();
		this.favorites = src.readInt();
		this.isFinish = src.readInt();
		this.newestEpIndex = src.readString();
		this.pubTime = src.readLong();
		this.seasonId = src.readString();
		this.title = src.readString();
		this.totalCount = src.readInt();
		this.updateTime = src.readLong();
		this.url = src.readString();
		this.week = src.readString();
	}
}
