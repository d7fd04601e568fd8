/*
 * A Parcelable record of one video whose fields are filled by one of several setters, each reading
 * the key set of a different JSON response shape and passing text through BiliApi.UnescapeXML. The
 * same Java field can come from different keys depending on the source, so callers must pick the
 * setter matching the response they hold. Three paths copy the record: a small JSON blob for the
 * database holding only title, author and pic; a Bundle wrapped in a Parcel holding most fields;
 * and mergeDataFrom, which overlays page data. mSpecialData, mUserInfo, mAlreadyPlayed and
 * mDBTimeStamp are written by none of these, so copies carry them at their defaults.
 */
package tv.danmaku.bili.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.android.util.DebugLog;

public class BiliVideoData implements Parcelable {

    /**
     * Public keys of the database JSON blob, written by getJSONDataForDatabase and read back by
     * setJSONDataFromDatabase, so both sides must keep using these same constants.
     */
    public static final String DB_FIELD_TITLE = "title";
    public static final String DB_FIELD_AUTHOR = "author";
    public static final String DB_FIELD_PIC = "pic";

    /**
     * JSON response keys read by the setJSONDataFrom* methods; one field can map to several keys,
     * e.g. mPic comes from "pic" in the list API but from "cover" in the favorite, dynamic and sp
     * APIs.
     */
    private static final String FIELD_AID = "aid";
    private static final String FIELD_TYPEID = "typeid";
    private static final String FIELD_TYPENAME = "typename";
    private static final String FIELD_TYPEURL = "typeurl";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_AUTHOR = "author";
    private static final String FIELD_MID = "mid";
    private static final String FIELD_PIC = "pic";
    private static final String FIELD_PLAY = "play";
    private static final String FIELD_VIDEO_REVIEW = "video_review";
    private static final String FIELD_FAVORITES = "favorites";
    private static final String FIELD_SPID = "spid";
    private static final String FIELD_SEASONID = "season_id";
    private static final String FIELD_REVIEW = "review";
    private static final String FIELD_CREDIT = "credit";
    private static final String FIELD_COINS = "coins";
    private static final String FIELD_CREATE = "create";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_DURATION = "duration";
    private static final String FIELD_TAG = "tag";
    private static final String FIELD_PUB_DATE = "pubdate";
    private static final String FIELD_CLICK = "click";

    private static final String FIELD_EPISODE = "episode";

    // used by dynamic message
    private static final String FIELD_MSG = "msg";
    /**
     * FIELD_COVER is also read by setJSONDataFromFavoriteApi and setJSONDataFromSpApi, not only
     * the dynamic path.
     */
    private static final String FIELD_TIMESTAMP = "timestamp";
    private static final String FIELD_COVER = "cover";
    private static final String FIELD_UNAME = "uname";

    // bundle item field
    private static final String BUNDLE_AID = "aid";
    /**
     * Bundle keys shared by writeToParcel and the Parcel constructor; a key changed on one side
     * only makes that field read back as 0 or null.
     */
    private static final String BUNDLE_TID = "tid";
    private static final String BUNDLE_TITLE = "title";
    private static final String BUNDLE_AUTHOR = "author";
    private static final String BUNDLE_PIC = "pic";
    private static final String BUNDLE_MID = "mid";
    private static final String BUNDLE_PLAY = "play";
    private static final String BUNDLE_DANMAKU = "danmaku";
    private static final String BUNDLE_FAVORITES = "favorites";
    private static final String BUNDLE_SPID = "spid";
    private static final String BUNDLE_SEASONID = "seasonid";
    private static final String BUNDLE_REVIEW = "review";
    private static final String BUNDLE_CREDIT = "credit";
    private static final String BUNDLE_COINS = "coins";
    private static final String BUNDLE_CREATE_TIME = "create_time";
    private static final String BUNDLE_DURATION = "duration";
    private static final String BUNDLE_DESCRIPTION = "description";
    private static final String BUNDLE_TAG = "tag";
    private static final String BUNDLE_PUB_DATE = "pubdate";
    private static final String BUNDLE_EPISODE = "episode";
    private static final String BUNDLE_INCLUDE_PAGES_ONLY = "include_pages_only";

    public int mAvid;
    public int mTid;
    public String mTitle;
    public String mAuthor;
    public String mPic;
    public int mMid;
    public int mPlayed;
    /**
     * Filled from the "video_review" JSON key and parcelled under the "danmaku" key.
     */
    public int mDanmaku;
    public int mFavorites;
    public int mSpid;
    public int mSeasonId;
    public BiliSpecialData mSpecialData;
    public int mReview;
    public int mCredit;
    public int mCoins;
    public String mCreateTime;
    public String mDuration;
    public String mDescription;
    public String mTag;

    /**
     * Scaled differently by source: setJSONDataFromDynamicApi multiplies "timestamp" by 1000,
     * while setJSONDataFromSearchApi stores "pubdate" unscaled; a value of 0 or less is treated as
     * unset by formatPubDate_YMD_hm.
     */
    public long mPubDate;

    public String mEpisode;

    /**
     * Set only by the Parcel constructor in the code shown; it is null when the bundle had no such
     * list.
     */
    public ArrayList<Integer> mIncludePagesOnly;

    public BiliUserInfo mUserInfo;

    public boolean mAlreadyPlayed;
    public long mDBTimeStamp;

    /**
     * Returns defValue untouched when mPubDate is 0 or less; otherwise formats the calendar from
     * BiliTimeHelper.getCalendar. MONTH gets +1 because Calendar months start at 0, and Locale.US
     * keeps the digits ASCII. Example: year 2014, MONTH 2, day 5, 9:07 gives "2014-03-05  09:07",
     * with two spaces before the time.
     */
    public final String formatPubDate_YMD_hm(String defValue) {
        String dateText = defValue;
        if (mPubDate > 0) {
            Calendar calPubDate = BiliTimeHelper.getCalendar(mPubDate);
            dateText = String.format(Locale.US, "%d-%02d-%02d  %02d:%02d",
                    calPubDate.get(Calendar.YEAR),
                    calPubDate.get(Calendar.MONTH) + 1,
                    calPubDate.get(Calendar.DAY_OF_MONTH),
                    calPubDate.get(Calendar.HOUR_OF_DAY),
                    calPubDate.get(Calendar.MINUTE));
        }
        return dateText;
    }

    /**
     * optInt yields 0 and optString yields "" for a missing key, so every field listed here is
     * overwritten even when absent, while fields not listed keep their earlier values.
     */
    public void setJSONDataFromListApi(JSONObject jData) {
        mAvid = jData.optInt(FIELD_AID);
        mTid = jData.optInt(FIELD_TYPEID);
        mTitle = BiliApi.UnescapeXML(jData.optString(FIELD_TITLE));
        mPic = BiliApi.UnescapeXML(jData.optString(FIELD_PIC));
        mAuthor = BiliApi.UnescapeXML(jData.optString(FIELD_AUTHOR));
        mMid = jData.optInt(FIELD_MID);
        mPlayed = jData.optInt(FIELD_PLAY);
        mDanmaku = jData.optInt(FIELD_VIDEO_REVIEW);
        mFavorites = jData.optInt(FIELD_FAVORITES);
        mReview = jData.optInt(FIELD_REVIEW);
        mCredit = jData.optInt(FIELD_CREDIT);
        mCoins = jData.optInt(FIELD_COINS);
        mCreateTime = BiliApi.UnescapeXML(jData.optString(FIELD_CREATE));
        mDuration = BiliApi.UnescapeXML(jData.optString(FIELD_DURATION));
        mDescription = BiliApi.UnescapeXML(jData.optString(FIELD_DESCRIPTION));
    }

    public void setJSONDataFromDynamicApi(JSONObject jData) {
        // The timestamp is multiplied by 1000 before storing; a missing key gives 0, which
        // formatPubDate_YMD_hm reports as unset.
        mPubDate = jData.optLong(FIELD_TIMESTAMP) * 1000;
        mAvid = jData.optInt(FIELD_AID);
        mTitle = BiliApi.UnescapeXML(jData.optString(FIELD_TITLE));
        mDescription = BiliApi.UnescapeXML(jData.optString(FIELD_MSG));
        mAuthor = BiliApi.UnescapeXML(jData.optString(FIELD_UNAME));
        mPic = BiliApi.UnescapeXML(jData.optString(FIELD_COVER));
        mSpid = jData.optInt(FIELD_SPID);
        // Unlike setJSONDataFromSpApi, the episode text is stored without UnescapeXML.
        mEpisode = jData.optString(FIELD_EPISODE);
    }

    /**
     * Sets no type id, and stores "pubdate" without the ×1000 scaling used by the dynamic path.
     */
    public void setJSONDataFromSearchApi(JSONObject jData) {
        mAvid = jData.optInt(FIELD_AID);
        mTitle = BiliApi.UnescapeXML(jData.optString(FIELD_TITLE));
        mPic = BiliApi.UnescapeXML(jData.optString(FIELD_PIC));
        mAuthor = BiliApi.UnescapeXML(jData.optString(FIELD_AUTHOR));
        mMid = jData.optInt(FIELD_MID);
        mPlayed = jData.optInt(FIELD_PLAY);
        mDanmaku = jData.optInt(FIELD_VIDEO_REVIEW);
        mFavorites = jData.optInt(FIELD_FAVORITES);
        mReview = jData.optInt(FIELD_REVIEW);
        mTag = BiliApi.UnescapeXML(jData.optString(FIELD_TAG));
        mPubDate = jData.optLong(FIELD_PUB_DATE);
        mDescription = BiliApi.UnescapeXML(jData.optString(FIELD_DESCRIPTION));
    }

    /**
     * Reads no "aid" key, so mAvid is left as it was; BiliVideoDataResolver sets it from its
     * argument before calling this.
     */
    public void setJSONDataFromViewApi(JSONObject jData) {
        mTitle = BiliApi.UnescapeXML(jData.optString(FIELD_TITLE));
        mPic = BiliApi.UnescapeXML(jData.optString(FIELD_PIC));
        mAuthor = BiliApi.UnescapeXML(jData.optString(FIELD_AUTHOR));
        mMid = jData.optInt(FIELD_MID);
        mPlayed = jData.optInt(FIELD_PLAY);
        mDanmaku = jData.optInt(FIELD_VIDEO_REVIEW);
        mFavorites = jData.optInt(FIELD_FAVORITES);
        mSpid = jData.optInt(FIELD_SPID);
        mSeasonId = jData.optInt(FIELD_SEASONID);
        mDescription = BiliApi.UnescapeXML(jData.optString(FIELD_DESCRIPTION));
    }

    /**
     * Only four fields are set; the picture comes from the "cover" key.
     */
    public void setJSONDataFromFavoriteApi(JSONObject jData) {
        mAvid = jData.optInt(FIELD_AID);
        mTitle = BiliApi.UnescapeXML(jData.optString(FIELD_TITLE));
        mAuthor = BiliApi.UnescapeXML(jData.optString(FIELD_AUTHOR));
        mPic = BiliApi.UnescapeXML(jData.optString(FIELD_COVER));
    }

    public void setJSONDataFromIndexApi(JSONObject jData) {
        mAvid = jData.optInt(FIELD_AID);
        mTid = jData.optInt(FIELD_TYPEID);
        mTitle = BiliApi.UnescapeXML(jData.optString(FIELD_TITLE));
        mAuthor = BiliApi.UnescapeXML(jData.optString(FIELD_AUTHOR));
        mPic = BiliApi.UnescapeXML(jData.optString(FIELD_PIC));
        mPlayed = jData.optInt(FIELD_PLAY);
        mDanmaku = jData.optInt(FIELD_VIDEO_REVIEW);
        mFavorites = jData.optInt(FIELD_FAVORITES);
        mDescription = BiliApi.UnescapeXML(jData.optString(FIELD_DESCRIPTION));
    }

    public void setJSONDataFromSpApi(JSONObject jData) {
        mAvid = jData.optInt(FIELD_AID);
        mPic = BiliApi.UnescapeXML(jData.optString(FIELD_COVER));
        mTitle = BiliApi.UnescapeXML(jData.optString(FIELD_TITLE));
        // The play count comes from the "click" key in this response shape.
        mPlayed = jData.optInt(FIELD_CLICK);
        mEpisode = BiliApi.UnescapeXML(jData.optString(FIELD_EPISODE));
    }

    /**
     * Reads the same key set as setJSONDataFromListApi.
     */
    public void setJSONDataFromHistoryApi(JSONObject jData) {
        mAvid = jData.optInt(FIELD_AID);
        mTid = jData.optInt(FIELD_TYPEID);
        mTitle = BiliApi.UnescapeXML(jData.optString(FIELD_TITLE));
        mPic = BiliApi.UnescapeXML(jData.optString(FIELD_PIC));
        mAuthor = BiliApi.UnescapeXML(jData.optString(FIELD_AUTHOR));
        mMid = jData.optInt(FIELD_MID);
        mPlayed = jData.optInt(FIELD_PLAY);
        mDanmaku = jData.optInt(FIELD_VIDEO_REVIEW);
        mFavorites = jData.optInt(FIELD_FAVORITES);
        mReview = jData.optInt(FIELD_REVIEW);
        mCredit = jData.optInt(FIELD_CREDIT);
        mCoins = jData.optInt(FIELD_COINS);
        mCreateTime = BiliApi.UnescapeXML(jData.optString(FIELD_CREATE));
        mDuration = BiliApi.UnescapeXML(jData.optString(FIELD_DURATION));
        mDescription = BiliApi.UnescapeXML(jData.optString(FIELD_DESCRIPTION));
    }

    /**
     * Accepts only a JSON object at the top level and throws JSONException for any other value,
     * such as an array. Only title, author and pic are restored; all other fields stay as they
     * were.
     */
    public void setJSONDataFromDatabase(String jsonString) throws JSONException {
        Object value = new JSONTokener(jsonString).nextValue();
        if (!(JSONObject.class.isInstance(value))) {
            throw new JSONException("failed to parse data");
        }

        final JSONObject root = (JSONObject) value;
        // Both names refer to the same object; the blob has no nested data node.
        final JSONObject data = root;

        mTitle = BiliApi.UnescapeXML(data.optString(DB_FIELD_TITLE));
        mAuthor = BiliApi.UnescapeXML(data.optString(DB_FIELD_AUTHOR));
        mPic = BiliApi.UnescapeXML(data.optString(DB_FIELD_PIC));
    }

    /**
     * Stores only the three DB_FIELD_* values. JSONObject.put with a null value removes the key,
     * so a null title is absent from the blob and comes back as "" through optString.
     */
    public String getJSONDataForDatabase() throws JSONException {
        JSONObject root = new JSONObject();
        root.put(DB_FIELD_TITLE, mTitle);
        root.put(DB_FIELD_AUTHOR, mAuthor);
        root.put(DB_FIELD_PIC, mPic);

        return root.toString();
    }

    public BiliVideoData() {
        super();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wrapping the fields in a Bundle makes reads go by key rather than by position, so the
        // order of these puts need not match the reads in the Parcel constructor.
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_AID, mAvid);
        bundle.putInt(BUNDLE_TID, mTid);
        bundle.putString(BUNDLE_TITLE, mTitle);
        bundle.putString(BUNDLE_AUTHOR, mAuthor);
        bundle.putInt(BUNDLE_MID, mMid);
        bundle.putString(BUNDLE_PIC, mPic);
        bundle.putInt(BUNDLE_PLAY, mPlayed);
        bundle.putInt(BUNDLE_DANMAKU, mDanmaku);
        bundle.putInt(BUNDLE_FAVORITES, mFavorites);
        bundle.putInt(BUNDLE_SPID, mSpid);
        bundle.putInt(BUNDLE_SEASONID, mSeasonId);
        bundle.putInt(BUNDLE_REVIEW, mReview);
        bundle.putInt(BUNDLE_CREDIT, mCredit);
        bundle.putInt(BUNDLE_COINS, mCoins);
        bundle.putString(BUNDLE_CREATE_TIME, mCreateTime);
        bundle.putString(BUNDLE_DURATION, mDuration);
        bundle.putString(BUNDLE_TAG, mTag);
        bundle.putLong(BUNDLE_PUB_DATE, mPubDate);
        bundle.putString(BUNDLE_DESCRIPTION, mDescription);
        bundle.putString(BUNDLE_EPISODE, mEpisode);
        bundle.putIntegerArrayList(BUNDLE_INCLUDE_PAGES_ONLY, mIncludePagesOnly);
        dest.writeBundle(bundle);
    }

    private BiliVideoData(Parcel in) {
        // The class loader is passed so the bundle can unparcel its contents, including the
        // Integer list.
        Bundle bundle = in.readBundle(BiliVideoData.class.getClassLoader());
        mAvid = bundle.getInt(BUNDLE_AID);
        mTid = bundle.getInt(BUNDLE_TID);
        mTitle = bundle.getString(BUNDLE_TITLE);
        mAuthor = bundle.getString(BUNDLE_AUTHOR);
        mMid = bundle.getInt(BUNDLE_MID);
        mPic = bundle.getString(BUNDLE_PIC);
        mPlayed = bundle.getInt(BUNDLE_PLAY);
        mDanmaku = bundle.getInt(BUNDLE_DANMAKU);
        mFavorites = bundle.getInt(BUNDLE_FAVORITES);
        mSpid = bundle.getInt(BUNDLE_SPID);
        mSeasonId = bundle.getInt(BUNDLE_SEASONID);
        mReview = bundle.getInt(BUNDLE_REVIEW);
        mCredit = bundle.getInt(BUNDLE_CREDIT);
        mCoins = bundle.getInt(BUNDLE_COINS);
        mCreateTime = bundle.getString(BUNDLE_CREATE_TIME);
        mDuration = bundle.getString(BUNDLE_DURATION);
        mTag = bundle.getString(BUNDLE_TAG);
        mPubDate = bundle.getLong(BUNDLE_PUB_DATE);
        mDescription = bundle.getString(BUNDLE_DESCRIPTION);
        mEpisode = bundle.getString(BUNDLE_EPISODE);
        // Returns null when the list was null on the writing side, so the field keeps that null.
        mIncludePagesOnly = bundle.getIntegerArrayList(BUNDLE_INCLUDE_PAGES_ONLY);
    }

    /**
     * Required by Parcelable; Android calls it to rebuild single records and arrays from a Parcel.
     */
    public static final Creator<BiliVideoData> CREATOR = new Creator<BiliVideoData>() {
        @Override
        public BiliVideoData createFromParcel(Parcel in) {
            return new BiliVideoData(in);
        }

        @Override
        public BiliVideoData[] newArray(int size) {
            return new BiliVideoData[size];
        }
    };

    /**
     * Overwrites a field only when the page value is non-empty (strings) or above 0 (counts and
     * ids), so blanks or zeros in pageData never erase known data. The mid arrives as a string:
     * "12345" becomes 12345, while "abc" throws NumberFormatException, which is logged, and mMid
     * is left unchanged. pageData itself must not be null.
     */
    public void mergeDataFrom(BiliVideoPageDataList pageData) {
        if (!TextUtils.isEmpty(pageData.mTitle)) {
            mTitle = pageData.mTitle;
        }
        if (!TextUtils.isEmpty(pageData.mAuthor)) {
            mAuthor = pageData.mAuthor;
        }
        if (!TextUtils.isEmpty(pageData.mMid)) {
            try {
                mMid = Integer.valueOf(pageData.mMid);
            } catch (NumberFormatException e) {
                DebugLog.printStackTrace(e);
            }
        }
        if (!TextUtils.isEmpty(pageData.mPic)) {
            mPic = pageData.mPic;
        }
        if (pageData.mPlay > 0) {
            mPlayed = pageData.mPlay;
        }
        if (pageData.mDanmaku > 0) {
            mDanmaku = pageData.mDanmaku;
        }
        if (!TextUtils.isEmpty(pageData.mCreateTime)) {
            mCreateTime = pageData.mCreateTime;
        }
        if (pageData.mFavorites > 0) {
            mFavorites = pageData.mFavorites;
        }
        if (pageData.mSpid > 0) {
            mSpid = pageData.mSpid;
        }
        if (pageData.mSeasonId > 0) {
            mSeasonId = pageData.mSeasonId;
        }
        if (!TextUtils.isEmpty(pageData.mDescription)) {
            mDescription = pageData.mDescription;
        }
    }
}
