/*
 * Base class whose Parcel and JSON conversions all go through BLBundleHelper. A Parcel holds the
 * object's state as a single Bundle, written by writeToParcel and read back by readFromParcel, so
 * both sides must use that Bundle format. The JSON helpers build or parse a JSONObject and fill it
 * in or read from it the same way.
 */
package tv.danmaku.android.annotations.blbundle;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.JsonParser;
import com.bilibili.JsonSerializable;

public abstract class BLBundleObject implements Parcelable, JsonSerializable, BLBundle {

	@Override
	public int describeContents() {
		return 0;
	}
	
	public void readFromParcel(Parcel in) {
		// The runtime class's loader lets the Bundle unpack custom Parcelable values that a
		// subclass stored.
		Bundle bundle = in.readBundle(getClass().getClassLoader());
		readFrom(bundle);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
	    writeTo(bundle);
	    dest.writeBundle(bundle);
	}
	
	@Override
	public void writeTo(Bundle bundle) {
	    BLBundleHelper.writeTo(this, bundle);
	}
	
	@Override
	public void readFrom(Bundle bundle) {
		BLBundleHelper.readFrom(this, bundle);
	}
	
	@Override
	public void readFrom(JSONObject json) throws JSONException {
		BLBundleHelper.readFrom(this, json);
	}
	
	@Override
	public void writeTo(JSONObject json) throws JSONException {
	    BLBundleHelper.writeTo(this, json);
	}
	
	/**
	 * Empty text, a null parse result and a top-level value that is not an object (such as an
	 * array) each throw JSONException before this object is changed.
	 */
	public final void readFromJSONString(String text) throws JSONException {
		JSONObject json = null;
		if (TextUtils.isEmpty(text)) {
			throw new JSONException("null json text");
		}

		Object object = JsonParser.parse(text);
		if (object == null) {
			throw new JSONException("invalid json");
		}

		if (object instanceof JSONObject) {
			json = (JSONObject) object;
		} else {
			throw new JSONException("not JSONObject");
		}

		readFrom(json);
	}
	
	public final JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		writeTo(json);

		return json;
	}

	public final String toJSONString() throws JSONException {
		JSONObject json = toJSONObject();
		return json.toString();
	}
}
