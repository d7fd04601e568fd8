/*
 * Holds one page of a video (its ids, source type, vid, cid, link, title and offsite text) and
 * moves it between JSON and Android parcels. The resolver fills it from a view API list entry
 * through setJSONDataFromViewApi. readFromJSONObject and writeToJSONObject round-trip it through
 * stored JSON using the same keys. writeToParcel and the private Parcel constructor pack and
 * unpack all fields except mAlreadyPlayed as one Bundle, whose BUNDLE_* keys match the FIELD_*
 * keys.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bilibili.tv.R;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.util.JSONParcelable;
import tv.danmaku.android.util.StringHelper;

public class BiliVideoPageData implements Parcelable, Cloneable, JSONParcelable {
    /**
     * super.clone copies each field value; every field is a primitive or a String reference, so
     * the copy shares the same immutable strings.
     */
    @Override
    public BiliVideoPageData clone() throws CloneNotSupportedException {
        return (BiliVideoPageData) super.clone();
    }
	
	public int mAvid;
	public int mPage;
	public String mFrom;
	public String mVid_deprecated;
	public String mCid;
	public String mLink;
	public String mRawVid;
	public String mPageTitle;
	public String mOffsite;
	public boolean mHasAlias;
	public boolean mAlreadyPlayed;
	
	/**
	 * Only avid and page are set; mLink, mRawVid, mPageTitle and mOffsite stay at their default
	 * null until one of the readers fills them.
	 */
	public BiliVideoPageData(int avid, int page) {
		mAvid = avid;
		mPage = page;
		
		mFrom = mCid = mVid_deprecated = null;
		mAlreadyPlayed = false;
	}

	/**
	 * Only the page number is checked, so a page of 0 or below is invalid whatever the avid or cid
	 * hold.
	 */
	public boolean isValid() {
		if (mPage < 1) {
			return false;
		}
		return true;
	}
	
	public void setJSONDataFromViewApi(JSONObject jData) {
	    // When the entry has no "page" key, the number passed to the constructor is kept; the
	    // resolver passes the entry's position there.
	    mPage = jData.optInt(FIELD_PAGE, mPage);
        mFrom = StringHelper.dup(jData.optString(FIELD_TYPE));
        mCid = StringHelper.dup(jData.optString(FIELD_CID));
        mLink = StringHelper.dup(jData.optString(FIELD_LINK));
        mPageTitle = BiliApi.UnescapeXML(jData.optString(FIELD_PART));
        mOffsite = BiliApi.UnescapeXML(jData.optString(FIELD_OFFSITE));
        mHasAlias = jData.optBoolean(FIELD_HAS_ALIAS, false);
        
        // the raw vid may hold several "|"-separated parts; the first one is the vid
        mRawVid = StringHelper.dup(jData.optString(FIELD_VID));
        if (mRawVid != null) {
            // split takes a regex, so the pipe is escaped; an unescaped "|" would match the empty
            // string. "abc|def" yields "abc", while "|" yields an empty array because split drops
            // trailing empty strings, which is why the else branch keeps the raw text.
            String[] ary = mRawVid.split("\\|");
            if (ary != null && ary.length > 0) {
                mVid_deprecated = ary[0];
            } else {
                mVid_deprecated = mRawVid;
            }
        }
	}
	
	/**
	 * Returns the localized video_denied text only when the page has no source type (null or
	 * empty); for any non-empty mFrom it returns an empty string.
	 */
	public static final String getFormattedFrom(Context context, BiliVideoPageData pageData) {
		String from = "";
		
		if (TextUtils.isEmpty(pageData.mFrom)) {
			from = context.getString(R.string.video_denied); 
		}
		
		return from;
	}
	
    @Override  
    public int describeContents() {  
        return 0;  
    }  

    /**
     * Packing everything into one Bundle lets the reader look fields up by key instead of by write
     * order. mAlreadyPlayed is not written, so an unparcelled copy starts with it false.
     */
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_AVID, mAvid);
        bundle.putInt(BUNDLE_PAGE, mPage);
        bundle.putString(BUNDLE_TYPE, mFrom);
        bundle.putString(BUNDLE_VID, mVid_deprecated);
        bundle.putString(BUNDLE_RAWVID, mRawVid);
        bundle.putString(BUNDLE_CID, mCid);
        bundle.putString(BUNDLE_LINK, mLink);
        bundle.putString(BUNDLE_PART, mPageTitle);
        bundle.putString(BUNDLE_OFFSITE, mOffsite);
        bundle.putBoolean(BUNDLE_HAS_ALIAS, mHasAlias);
        
        dest.writeBundle(bundle);
    }  

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel and to size typed arrays.
     */
    public static final Parcelable.Creator<BiliVideoPageData> CREATOR = new Parcelable.Creator<BiliVideoPageData>() {  
        public BiliVideoPageData createFromParcel(Parcel in) {  
            return new BiliVideoPageData(in);  
        }  

        public BiliVideoPageData[] newArray(int size) {  
            return new BiliVideoPageData[size];  
        }  
    };  
    
	private BiliVideoPageData(Parcel in) {
	    // The class loader is passed so the Bundle can be unparcelled. Missing keys come back as
	    // 0, null or false.
	    Bundle bundle = in.readBundle(BiliVideoPageData.class.getClassLoader());
	    mAvid = bundle.getInt(BUNDLE_AVID);
	    mPage = bundle.getInt(BUNDLE_PAGE);
	    mFrom = bundle.getString(BUNDLE_TYPE);
	    mVid_deprecated = bundle.getString(BUNDLE_VID);
	    mRawVid = bundle.getString(BUNDLE_RAWVID);
	    mCid = bundle.getString(BUNDLE_CID);
	    mLink = bundle.getString(BUNDLE_LINK);
	    mPageTitle = bundle.getString(BUNDLE_PART);
	    mOffsite = bundle.getString(BUNDLE_OFFSITE);
	    mHasAlias = bundle.getBoolean(BUNDLE_HAS_ALIAS);
	}

    @Override
    public void readFromJSONObject(JSONObject jObject) throws JSONException {
        // avid and page keep their current values when the keys are absent. The other strings come
        // from optString, which gives "" for a missing key.
        mAvid = jObject.optInt(FIELD_AVID, mAvid);
        mPage = jObject.optInt(FIELD_PAGE, mPage);
        mFrom = StringHelper.dup(jObject.optString(FIELD_TYPE));
        mVid_deprecated = StringHelper.dup(jObject.optString(FIELD_VID));
        mRawVid = StringHelper.dup(jObject.optString("raw_vid"));
        mCid = StringHelper.dup(jObject.optString(FIELD_CID));
        mLink = StringHelper.dup(jObject.optString(FIELD_LINK));
        mPageTitle = BiliApi.UnescapeXML(jObject.optString(FIELD_PART));
        mOffsite = BiliApi.UnescapeXML(jObject.optString(FIELD_OFFSITE));
        // has_alias is read as an int because writeToJSONObject stores it as 1 or 0, unlike the
        // view API path, which reads a boolean.
        mHasAlias = jObject.optInt(FIELD_HAS_ALIAS, 0) != 0 ? true : false;  
    }

    @Override
    public void writeToJSONObject(JSONObject jObject) throws JSONException {
        // With Android's JSONObject, putting a null value removes the key, so null strings are
        // dropped and read back later through optString.
        jObject.put(FIELD_AVID, mAvid);
        jObject.put(FIELD_PAGE, mPage);
        jObject.put(FIELD_TYPE, mFrom);
        jObject.put(FIELD_VID, mVid_deprecated);
        jObject.put("raw_vid", mRawVid);
        jObject.put(FIELD_CID, mCid);
        jObject.put(FIELD_LINK, mLink);
        jObject.put(FIELD_PART, mPageTitle);
        jObject.put(FIELD_OFFSITE, mOffsite);
        jObject.put(FIELD_HAS_ALIAS, (mHasAlias ? 1 : 0));
    }
    
    public static final String FIELD_AVID = "avid";
    public static final String FIELD_PAGE = "page";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_VID = "vid";
    public static final String FIELD_CID = "cid";
    public static final String FIELD_LINK = "link";
    public static final String FIELD_PART = "part";
    public static final String FIELD_OFFSITE = "offsite";
    public static final String FIELD_HAS_ALIAS = "has_alias";
    
    /**
     * The Bundle keys reuse the JSON names, and "raw_vid" is spelled out in the JSON methods, so
     * parcel and JSON keys stay identical.
     */
    public static final String BUNDLE_AVID = FIELD_AVID;
    public static final String BUNDLE_PAGE = FIELD_PAGE;
    public static final String BUNDLE_TYPE = FIELD_TYPE;
    public static final String BUNDLE_VID = FIELD_VID;
    public static final String BUNDLE_RAWVID = "raw_vid";
    public static final String BUNDLE_CID = FIELD_CID;
    public static final String BUNDLE_LINK = FIELD_LINK;
    public static final String BUNDLE_PART = FIELD_PART;
    public static final String BUNDLE_OFFSITE = FIELD_OFFSITE;
    public static final String BUNDLE_HAS_ALIAS = FIELD_HAS_ALIAS;
}
