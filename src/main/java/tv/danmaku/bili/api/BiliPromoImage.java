/*
 * An image of a promo, filled from the promo API JSON and able to travel in a Parcel.
 */
package tv.danmaku.bili.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One image of a promo ("image_list").
 */
public class BiliPromoImage implements Parcelable {
    public String mUrl;
    public int mWidth;

    public BiliPromoImage() {
    }

    private BiliPromoImage(Parcel in) {
        // Reads the fields in the same order writeToParcel writes them; the two must change
        // together.
        mUrl = in.readString();
        mWidth = in.readInt();
    }

    public void setJSONDataFromPromoApi(JSONObject jData) {
        // A missing url becomes the empty string before unescaping; a missing width reads as 0.
        mUrl = BiliApi.UnescapeXML(jData.optString("url"));
        mWidth = jData.optInt("width");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeInt(mWidth);
    }

    /**
     * Rebuilds an image through the private Parcel constructor.
     */
    public static final Parcelable.Creator<BiliPromoImage> CREATOR = new Parcelable.Creator<BiliPromoImage>() {
        @Override
        public BiliPromoImage createFromParcel(Parcel source) {
            return new BiliPromoImage(source);
        }

        @Override
        public BiliPromoImage[] newArray(int size) {
            return new BiliPromoImage[size];
        }
    };
}
