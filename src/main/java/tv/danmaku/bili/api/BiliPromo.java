/*
 * Represents one promotional entry from the promo feed. It is filled from JSON and passed between
 * Android components as a Parcelable. setJSONDataFromPromoApi copies each field, unescaping most
 * strings, and rebuilds the nested image and gift lists. writeToParcel and the private Parcel
 * constructor carry the same fields through a single Bundle under matching keys, so those two must
 * change together. Type, style and action stay raw strings and are mapped to enums only on
 * request. The height ratio is a lazily computed cache that is never parcelled.
 */
package tv.danmaku.bili.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BiliPromo implements Parcelable {
    /**
     * JSON key names read by setJSONDataFromPromoApi; renaming one silently turns that field into
     * an empty string or 0.
     */
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_STYLE = "style";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_REMARK = "remark";
    private static final String FIELD_REMARK2 = "remark2";
    private static final String FIELD_IMAGEKEY = "imagekey";
    private static final String FIELD_IMAGEURL = "imageurl";
    private static final String FIELD_WIDTH = "width";
    private static final String FIELD_HEIGHT = "height";
    private static final String FIELD_PRODUCER = "producer";
    private static final String FIELD_VENDOR = "vendor";
    private static final String FIELD_APKURL = "apkurl";
    private static final String FIELD_APKPKG = "apkpkg";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_ICON = "icon";
    private static final String FIELD_APKSIZE = "apksize";
    private static final String FIELD_APKVERKEY = "apkverkey";
    private static final String FIELD_IMAGE_LIST = "image_list";
    private static final String FIELD_GIFT_LIST = "gift_list";
    private static final String FIELD_EPISODE = "episode";
    private static final String FIELD_SPNAME = "spname";
    private static final String FIELD_SPID = "spid";
    private static final String FIELD_ENDEPCOUNT = "endepcount";
    private static final String FIELD_WEBURL = "weburl";
    private static final String FIELD_AVID = "avid";
    private static final String FIELD_ACTION = "action";
    /**
     * Style and action strings are compared case-insensitively in getStyle and getAction.
     */
    private static final String STYLE_LARGE = "large";
    private static final String STYLE_MEDIUM = "medium";
    private static final String STYLE_SMALL = "small";
    private static final String STYLE_BANNER = "banner";
    private static final String ACTION_BANGUMI = "bangumi";

    /**
     * Bundle keys shared by writeToParcel and the Parcel constructor; a key changed on only one
     * side loses that field on unparcel.
     */
    private static final String BUNDLE_TYPE = "type";
    private static final String BUNDLE_STYLE = "style";
    private static final String BUNDLE_TITLE = "title";
    private static final String BUNDLE_REMARK = "remark";
    private static final String BUNDLE_REMARK2 = "remark2";
    private static final String BUNDLE_IMAGEKEY = "imagekey";
    private static final String BUNDLE_IMAGEURL = "imageurl";
    private static final String BUNDLE_WIDTH = "width";
    private static final String BUNDLE_HEIGHT = "height";
    private static final String BUNDLE_PRODUCER = "producer";
    private static final String BUNDLE_VENDOR = "vendor";
    private static final String BUNDLE_APKURL = "apkurl";
    private static final String BUNDLE_APKPKG = "apkpkg";
    private static final String BUNDLE_DESCRIPTION = "description";
    private static final String BUNDLE_ICON = "icon";
    private static final String BUNDLE_APKSIZE = "apksize";
    private static final String BUNDLE_APKVERKEY = "apkverkey";
    private static final String BUNDLE_IMAGE_LIST = "image_list";
    private static final String BUNDLE_GIFT_LIST = "gift_list";
    private static final String BUNDLE_EPISODE = "episode";
    private static final String BUNDLE_SPNAME = "spname";
    private static final String BUNDLE_AVID = "avid";
    private static final String BUNDLE_ACTION = "action";
    private static final String BUNDLE_WEBURL = "weburl";
    private static final String BUNDLE_SPID = "spid";
    private static final String BUNDLE_ENDEPCOUNT = "endepcount";

    public String mType;
    public String mStyle;
    public String mTitle;
    public String mRemark;
    public String mRemark2;
    public String mImageKey;
    public String mImageUrl;
    public int mWidth;
    public int mHeight;
    /**
     * A value of 0.0 means not yet computed; parsing and unparcelling both reset it to 0.0 so it
     * is derived again from the new width and height.
     */
    private double mHeightRatio;
    public String mProducer;
    public String mVendor;
    public String mApkurl;
    public String mApkPkg;
    public String mDescription;
    public String mIcon;
    public String mApksize;
    public String mApkVerKey;
    public ArrayList<BiliPromoImage> mImageList;
    public ArrayList<BiliPromoGift> mGiftList;
    public String mEpisode;
    public String mSpName;
    public int mSpId;
    public String mEndEPCount;
    public String mWebUrl;
    public int mAvid;
    public String mAction;

    /**
     * The codes are explicit numbers rather than ordinals, so reordering constants does not change
     * getCode.
     */
    public enum Type {
        Unknown(0),
        Bangumi(1),
        WebLink(2),
        BiliVideo(3),
        IosLink(4),
        DroidAction(5),
        Apk(6);
        private int mCode;

        private Type(int code) {
            this.mCode = code;
        }

        public final int getCode() {
            return mCode;
        }

        /**
         * Matches the enum constant name ignoring case, so "bangumi" gives Bangumi and
         * "droidaction" gives DroidAction; null or any unmatched text gives Unknown.
         */
        public static Type findType(String type) {
            if (type != null) {
                for (Type value: values()) {
                    if (value.name().equalsIgnoreCase(type)) {
                        return value;
                    }
                }
            }
            return Unknown;
        }
    }

    /**
     * Codes skip 3, and there is no constant for small; getStyle folds "small" into Unknown.
     */
    public enum Style {
        Unknown(0),
        Large(1),
        Medium(2),
        Banner(4);
        private int mCode;

        private Style(int code) {
            this.mCode = code;
        }

        public final int getCode() {
            return mCode;
        }
    }

    public enum Action {
        Unknown(0),
        Bangumi(1);
        private int mCode;

        private Action(int code) {
            this.mCode = code;
        }

        public final int getCode() {
            return mCode;
        }
    }

    /**
     * Both lists start empty so parsing can clear and refill them without null checks.
     */
    public BiliPromo() {
        mImageList = new ArrayList<BiliPromoImage>();
        mGiftList = new ArrayList<BiliPromoGift>();
    }

    private BiliPromo(Parcel in) {
        // The loader given must be able to load BiliPromoImage and BiliPromoGift, or the
        // parcelable lists in the bundle cannot be rebuilt.
        Bundle bundle = in.readBundle(BiliTopicData.class.getClassLoader());
        mType = bundle.getString(BUNDLE_TYPE);
        mStyle = bundle.getString(BUNDLE_STYLE);
        mTitle = bundle.getString(BUNDLE_TITLE);
        mRemark = bundle.getString(BUNDLE_REMARK);
        mRemark2 = bundle.getString(BUNDLE_REMARK2);
        mImageKey = bundle.getString(BUNDLE_IMAGEKEY);
        mImageUrl = bundle.getString(BUNDLE_IMAGEURL);
        mWidth = bundle.getInt(BUNDLE_WIDTH);
        mHeight = bundle.getInt(BUNDLE_HEIGHT);
        // The ratio is not parcelled and is recomputed on the next getHeightRatio call.
        mHeightRatio = 0.0;
        mProducer = bundle.getString(BUNDLE_PRODUCER);
        mVendor = bundle.getString(BUNDLE_VENDOR);
        mApkurl = bundle.getString(BUNDLE_APKURL);
        mApkPkg = bundle.getString(BUNDLE_APKPKG);
        mDescription = bundle.getString(BUNDLE_DESCRIPTION);
        mIcon = bundle.getString(BUNDLE_ICON);
        mApksize = bundle.getString(BUNDLE_APKSIZE);
        mApkVerKey = bundle.getString(BUNDLE_APKVERKEY);
        mImageList = bundle.getParcelableArrayList(BUNDLE_IMAGE_LIST);
        mGiftList = bundle.getParcelableArrayList(BUNDLE_GIFT_LIST);
        mEpisode = bundle.getString(BUNDLE_EPISODE);
        mSpName = bundle.getString(BUNDLE_SPNAME);
        mSpId = bundle.getInt(BUNDLE_SPID);
        mEndEPCount = bundle.getString(BUNDLE_ENDEPCOUNT);
        mWebUrl = bundle.getString(BUNDLE_WEBURL);
        mAvid = bundle.getInt(BUNDLE_AVID);
        mAction = bundle.getString(BUNDLE_ACTION);
    }

    /**
     * Missing keys become empty strings through optString and 0 through optInt, never null.
     * Calling this again overwrites every field.
     */
    public void setJSONDataFromPromoApi(JSONObject jData) {
        mType = BiliApi.UnescapeXML(jData.optString(FIELD_TYPE));
        mStyle = BiliApi.UnescapeXML(jData.optString(FIELD_STYLE));
        mTitle = BiliApi.UnescapeXML(jData.optString(FIELD_TITLE));
        mRemark = BiliApi.UnescapeXML(jData.optString(FIELD_REMARK));
        mRemark2 = BiliApi.UnescapeXML(jData.optString(FIELD_REMARK2));
        mEpisode = BiliApi.UnescapeXML(jData.optString(FIELD_EPISODE));
        mImageUrl = BiliApi.UnescapeXML(jData.optString(FIELD_IMAGEURL));
        mImageKey = BiliApi.UnescapeXML(jData.optString(FIELD_IMAGEKEY));
        mWidth = jData.optInt(FIELD_WIDTH);
        mHeight = jData.optInt(FIELD_HEIGHT);
        mHeightRatio = 0.0;
        // Producer, vendor, description and apksize are stored as received, without XML
        // unescaping.
        mProducer = jData.optString(FIELD_PRODUCER);
        mVendor = jData.optString(FIELD_VENDOR);
        mApkurl = BiliApi.UnescapeXML(jData.optString(FIELD_APKURL));
        mApkPkg = BiliApi.UnescapeXML(jData.optString(FIELD_APKPKG));
        mDescription = jData.optString(FIELD_DESCRIPTION);
        mIcon = BiliApi.UnescapeXML(jData.optString(FIELD_ICON));
        mApksize = jData.optString(FIELD_APKSIZE);
        mApkVerKey = BiliApi.UnescapeXML(jData.optString(FIELD_APKVERKEY));
        mSpName = BiliApi.UnescapeXML(jData.optString(FIELD_SPNAME));
        mSpId = jData.optInt(FIELD_SPID);
        mEndEPCount = BiliApi.UnescapeXML(jData.optString(FIELD_ENDEPCOUNT));
        mWebUrl = BiliApi.UnescapeXML(jData.optString(FIELD_WEBURL));
        mAvid = jData.optInt(FIELD_AVID);
        mAction = BiliApi.UnescapeXML(jData.optString(FIELD_ACTION));

        JSONArray array;
        JSONObject jobj;
        int i, size;

        // Clearing first means a repeated call replaces the entries instead of appending
        // duplicates.
        mImageList.clear();
        array = jData.optJSONArray(FIELD_IMAGE_LIST);
        if (array != null) {
            for (i = 0, size = array.length(); i < size; ++i) {
                jobj = array.optJSONObject(i);
                // Array items that are not JSON objects are skipped.
                if (jobj != null) {
                    BiliPromoImage image = new BiliPromoImage();
                    image.setJSONDataFromPromoApi(jobj);
                    mImageList.add(image);
                }
            }
        }

        mGiftList.clear();
        array = jData.optJSONArray(FIELD_GIFT_LIST);
        if (array != null) {
            for (i = 0, size = array.length(); i < size; ++i) {
                jobj = array.optJSONObject(i);
                if (jobj != null) {
                    BiliPromoGift gift = new BiliPromoGift();
                    gift.setJSONDataFromPromoApi(jobj);
                    mGiftList.add(gift);
                }
            }
        }
    }

    public Type getType() {
        return Type.findType(mType);
    }

    /**
     * An empty or null style, "small" and any unrecognised value all map to Unknown; banner, large
     * and medium are matched ignoring case.
     */
    public Style getStyle() {
        if (TextUtils.isEmpty(mStyle)) {
            return Style.Unknown;
        } else if (mStyle.equalsIgnoreCase(STYLE_BANNER)) {
            return Style.Banner;
        } else if (mStyle.equalsIgnoreCase(STYLE_LARGE)) {
            return Style.Large;
        } else if (mStyle.equalsIgnoreCase(STYLE_MEDIUM)) {
            return Style.Medium;
        } else if (mStyle.equalsIgnoreCase(STYLE_SMALL)) {
            return Style.Unknown;
        } else {
            return Style.Unknown;
        }
    }

    /**
     * Only "bangumi", ignoring case, maps to Bangumi; anything else, including empty, is Unknown.
     */
    public Action getAction() {
        if (TextUtils.isEmpty(mAction)) {
            return Action.Unknown;
        } else if (mAction.equalsIgnoreCase(ACTION_BANGUMI)) {
            return Action.Bangumi;
        } else {
            return Action.Unknown;
        }
    }

    /**
     * The ratio is height over width, computed once when both are positive: width 640 and height
     * 200 give 0.3125. If either is 0 or negative, 0.0 is returned and the check repeats on the
     * next call. Once set, later changes to mWidth or mHeight are not reflected until parsing
     * resets it.
     */
    public double getHeightRatio() {
        if ((mHeightRatio == 0.0) && (mWidth > 0) && (mHeight > 0)) {
            mHeightRatio = (double) mHeight / mWidth;
        }
        return mHeightRatio;
    }

    /**
     * Does the same lazy computation as getHeightRatio without returning the value, so a caller
     * can fill the cache ahead of use.
     */
    public void calcRatioValue() {
        if ((mHeightRatio == 0.0) && (mWidth > 0) && (mHeight > 0)) {
            mHeightRatio = (double) mHeight / mWidth;
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field goes into one Bundle that is written as a whole; the Parcel constructor
        // reads it back key by key.
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TYPE, mType);
        bundle.putString(BUNDLE_STYLE, mStyle);
        bundle.putString(BUNDLE_TITLE, mTitle);
        bundle.putString(BUNDLE_REMARK, mRemark);
        bundle.putString(BUNDLE_REMARK2, mRemark2);
        bundle.putString(BUNDLE_IMAGEKEY, mImageKey);
        bundle.putString(BUNDLE_IMAGEURL, mImageUrl);
        bundle.putInt(BUNDLE_WIDTH, mWidth);
        bundle.putInt(BUNDLE_HEIGHT, mHeight);
        bundle.putString(BUNDLE_PRODUCER, mProducer);
        bundle.putString(BUNDLE_VENDOR, mVendor);
        bundle.putString(BUNDLE_APKURL, mApkurl);
        bundle.putString(BUNDLE_APKPKG, mApkPkg);
        bundle.putString(BUNDLE_DESCRIPTION, mDescription);
        bundle.putString(BUNDLE_ICON, mIcon);
        bundle.putString(BUNDLE_APKSIZE, mApksize);
        bundle.putString(BUNDLE_APKVERKEY, mApkVerKey);
        bundle.putParcelableArrayList(BUNDLE_IMAGE_LIST, mImageList);
        bundle.putParcelableArrayList(BUNDLE_GIFT_LIST, mGiftList);
        bundle.putString(BUNDLE_EPISODE, mEpisode);
        bundle.putString(BUNDLE_SPNAME, mSpName);
        bundle.putInt(BUNDLE_SPID, mSpId);
        bundle.putString(BUNDLE_ENDEPCOUNT, mEndEPCount);
        bundle.putString(BUNDLE_WEBURL, mWebUrl);
        bundle.putInt(BUNDLE_AVID, mAvid);
        bundle.putString(BUNDLE_ACTION, mAction);
        dest.writeBundle(bundle);
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel; it delegates to the
     * private constructor.
     */
    public static final Parcelable.Creator<BiliPromo> CREATOR = new Parcelable.Creator<BiliPromo>() {
        public BiliPromo[] newArray(int size) {
            return new BiliPromo[size];
        }

        public BiliPromo createFromParcel(Parcel in) {
            return new BiliPromo(in);
        }
    };
}
