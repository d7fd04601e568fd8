/*
 * A gift of a promo, filled from the promo API JSON and able to travel in a Parcel.
 */
package tv.danmaku.bili.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One gift of a promo ("gift_list").
 */
public class BiliPromoGift implements Parcelable {
    public String mTitle;
    public int mCount;

    public BiliPromoGift() {
    }

    private BiliPromoGift(Parcel in) {
        // Reads the fields in the same order writeToParcel writes them; the two must change
        // together.
        mTitle = in.readString();
        mCount = in.readInt();
    }

    public void setJSONDataFromPromoApi(JSONObject jData) {
        // A missing title becomes the empty string before unescaping; a missing count reads as 0.
        mTitle = BiliApi.UnescapeXML(jData.optString("title"));
        mCount = jData.optInt("count");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeInt(mCount);
    }

    /**
     * Rebuilds a gift through the private Parcel constructor.
     */
    public static final Parcelable.Creator<BiliPromoGift> CREATOR = new Parcelable.Creator<BiliPromoGift>() {
        @Override
        public BiliPromoGift createFromParcel(Parcel source) {
            return new BiliPromoGift(source);
        }

        @Override
        public BiliPromoGift[] newArray(int size) {
            return new BiliPromoGift[size];
        }
    };
}
