/*
 * Reads and writes lists of JSONParcelable objects as a JSON array under one key, with one
 * JSONObject per item.
 */
package tv.danmaku.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JSONParcelableHelper {
    /**
     * Reads the array under the key into new instances of the class; defValue when the key is
     * missing.
     */
    public static <T extends JSONParcelable> ArrayList<T> readArrayListFromJSONObject(JSONObject jo, String key,
            Class<T> clazz, ArrayList<T> defValue) throws JSONException {
        // optJSONArray gives null both for a missing key and for a value that is not an array, so
        // both cases return defValue.
        JSONArray jArray = jo.optJSONArray(key);
        if (jArray == null)
            return defValue;
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < jArray.length(); i++) {
            T item;
            try {
                // Needs an accessible no-argument constructor; any failure to create the instance
                // is rethrown as JSONException.
                item = clazz.newInstance();
            } catch (Exception e) {
                throw new JSONException(e.toString());
            }
            // getJSONObject throws JSONException when an element is not an object, which ends the
            // whole read.
            item.readFromJSONObject(jArray.getJSONObject(i));
            list.add(item);
        }
        return list;
    }

    public static void writeArrayListToJSONObject(JSONObject jo, String key, List<? extends JSONParcelable> list)
            throws JSONException {
        // A null list leaves the key absent, so a later read returns its defValue. An empty list
        // writes an empty array.
        if (list == null)
            return;
        JSONArray jArray = new JSONArray();
        for (JSONParcelable item : list) {
            JSONObject jItem = new JSONObject();
            item.writeToJSONObject(jItem);
            jArray.put(jItem);
        }
        jo.put(key, jArray);
    }
}
