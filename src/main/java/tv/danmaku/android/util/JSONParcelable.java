/*
 * Types that copy their own state to and from a JSONObject, used by JSONParcelableHelper for
 * lists.
 */
package tv.danmaku.android.util;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONParcelable {
    void readFromJSONObject(JSONObject jObject) throws JSONException;

    void writeToJSONObject(JSONObject jObject) throws JSONException;
}
