/*
 * Holds one season of a topic, with its id, its name and whether it is the default. It is filled
 * from a topic JSON entry or built as a default, and is passed between components as a Parcelable.
 * writeToParcel packs all three fields into a single Bundle, and the private Parcel constructor
 * reads that Bundle back, so both sides must use the same BUNDLE_ keys.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.tv.R;

import org.json.JSONObject;

import tv.danmaku.android.util.StringHelper;

public class BiliTopicSeason implements Parcelable {

	private static final String FIELD_SEASON_ID = "season_id";
	private static final String FIELD_SEASON_NAME = "season_name";
	private static final String FIELD_DEFAULT = "default";

	private static final String BUNDLE_SEASON_ID = "season_id";
	private static final String BUNDLE_SEASON_NAME = "season_name";
	private static final String BUNDLE_DEFAULT = "default";

	public int mSeasonId;
	public String mSeasonName;
	public boolean mDefault;

	public BiliTopicSeason() {
	}

	/**
	 * Missing keys give 0, an empty name and false through the opt getters; the name is unescaped
	 * with BiliApi.UnescapeXML.
	 */
	public void setJSONDataFromSpApi(JSONObject jData) {
		mSeasonId = jData.optInt(FIELD_SEASON_ID);
		mSeasonName = BiliApi.UnescapeXML(jData.optString(FIELD_SEASON_NAME));
		mDefault = jData.optBoolean(FIELD_DEFAULT);
	}

	/**
	 * Builds a season with id 0, a name from a string resource and the default flag set, for use
	 * in place of a server-supplied season.
	 */
	public static BiliTopicSeason getDefaultSeason(Context context) {
		BiliTopicSeason season = new BiliTopicSeason();
		season.mSeasonId = 0;
		season.mSeasonName = context.getString(R.string.bangumi_default_season_name);
		season.mDefault = true;
		return season;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go through a Bundle rather than being written one by one, so reading depends on
		// keys and not on write order.
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_SEASON_ID, mSeasonId);
		bundle.putString(BUNDLE_SEASON_NAME, mSeasonName);
		bundle.putBoolean(BUNDLE_DEFAULT, mDefault);
		dest.writeBundle(bundle);
	}

	private BiliTopicSeason(Parcel in) {
		// The class loader is passed so the Bundle can be read with this class's loader.
		Bundle bundle = in.readBundle(BiliTopicSeason.class.getClassLoader());
		mSeasonId = bundle.getInt(BUNDLE_SEASON_ID);
		mSeasonName = StringHelper.notNullString(bundle.getString(BUNDLE_SEASON_NAME));
		mDefault = bundle.getBoolean(BUNDLE_DEFAULT);
	}

	public static final Parcelable.Creator<BiliTopicSeason> CREATOR = new Parcelable.Creator<BiliTopicSeason>() {
		@Override
		public BiliTopicSeason createFromParcel(Parcel in) {
			return new BiliTopicSeason(in);
		}

		@Override
		public BiliTopicSeason[] newArray(int size) {
			return new BiliTopicSeason[size];
		}
	};
}
