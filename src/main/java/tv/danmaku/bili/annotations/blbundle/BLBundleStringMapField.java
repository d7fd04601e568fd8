/*
 * Moves a Map<String, String> field between an object and a JSONObject or a Bundle under the
 * annotation's name, using the private get and set helpers for reflective access. Reads always
 * build a new HashMap rather than filling the existing one. A null map is never written, so on the
 * other side the key is absent and the field keeps whatever it held.
 */
package tv.danmaku.bili.annotations.blbundle;

import android.os.Bundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Map<String, String>: a nested object in JSON, a nested Bundle in a Bundle. A missing key
 * leaves the field as it is.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BLBundleStringMapField {
	String name();

	class Access {
		public static boolean readFromJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			BLBundleStringMapField setter = field.getAnnotation(BLBundleStringMapField.class);
			if (setter == null)
				return false;
			JSONObject jMap = jObject.optJSONObject(setter.name());
			// Absent or not an object: report the field as handled but leave it untouched.
			if (jMap == null)
				return true;
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = jMap.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString converts non-string values to their text, so {"a":1} reads as a mapped
				// to "1".
				map.put(key, jMap.optString(key));
			}
			set(obj, field, map);
			return true;
		}

		public static boolean writeToJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			BLBundleStringMapField setter = field.getAnnotation(BLBundleStringMapField.class);
			if (setter == null)
				return false;
			Map<String, String> map = get(obj, field);
			// A null map writes nothing and leaves any existing key in place.
			if (map != null)
				jObject.put(setter.name(), new JSONObject(map));
			return true;
		}

		public static boolean readFromBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			BLBundleStringMapField setter = field.getAnnotation(BLBundleStringMapField.class);
			if (setter == null)
				return false;
			Bundle bMap = bundle.getBundle(setter.name());
			if (bMap == null)
				return true;
			Map<String, String> map = new HashMap<String, String>();
			for (String key : bMap.keySet()) {
				// getString gives null for an entry that is not a String.
				map.put(key, bMap.getString(key));
			}
			set(obj, field, map);
			return true;
		}

		public static boolean writeToBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			BLBundleStringMapField setter = field.getAnnotation(BLBundleStringMapField.class);
			if (setter == null)
				return false;
			Map<String, String> map = get(obj, field);
			if (map != null) {
				// Each entry becomes a string value in a child Bundle, so {"a":"1"} is stored as a
				// nested Bundle holding key a.
				Bundle bMap = new Bundle();
				for (Map.Entry<String, String> entry : map.entrySet()) {
					bMap.putString(entry.getKey(), entry.getValue());
				}
				bundle.putBundle(setter.name(), bMap);
			}
			return true;
		}

		@SuppressWarnings("unchecked")
		private static Map<String, String> get(BLBundle obj, Field field) {
			try {
				field.setAccessible(true);
				// The Map cast is checked at run time and throws ClassCastException for a non-Map
				// field; the key and value types are not checked.
				return (Map<String, String>) field.get(obj);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		private static void set(BLBundle obj, Field field, Map<String, String> map) {
			try {
				field.setAccessible(true);
				field.set(obj, map);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
