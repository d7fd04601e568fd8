package tv.danmaku.bili.annotations.blbundle;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.util.JSONParcelable;

/**
 * Base of the objects whose annotated fields BLBundleHelper copies. A Parcel holds all state as
 * one nested Bundle; subclasses give the CREATOR.
 */
public abstract class BLBundleObject implements Parcelable, BLBundle, JSONParcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		writeToBundle(bundle);
		dest.writeBundle(bundle);
	}

	public void writeToBundle(Bundle bundle) {
		BLBundleHelper.writeToBundle(this, bundle);
	}

	public void readFromBundle(Bundle bundle) {
		BLBundleHelper.readFromBundle(this, bundle);
	}

	public void readFromJSONObject(JSONObject jObject) throws JSONException {
		BLBundleHelper.readFromJSONObject(this, jObject);
	}

	public void writeToJSONObject(JSONObject jObject) throws JSONException {
		BLBundleHelper.writeToJSONObject(this, jObject);
	}

	/**
	 * Null or empty text throws before any field is read.
	 */
	public final void readFromJSONString(String text) throws JSONException {
		if (TextUtils.isEmpty(text))
			throw new JSONException("null json text");
		readFromJSONObject(new JSONObject(text));
	}

	public final String toJSONString() throws JSONException {
		JSONObject jObject = new JSONObject();
		writeToJSONObject(jObject);
		return jObject.toString();
	}
}
