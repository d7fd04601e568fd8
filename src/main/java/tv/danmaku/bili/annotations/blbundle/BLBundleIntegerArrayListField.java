/*
 * Annotation for an ArrayList<Integer> field of a BLBundle, together with Access helpers that copy
 * the field by reflection between the object and a JSONObject or a Bundle, under the annotation's
 * name. Each Access method checks the field's annotation first, so a caller can offer every field
 * to each field type's helper in turn.
 */
package tv.danmaku.bili.annotations.blbundle;

import android.os.Bundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ArrayList<Integer>: an array in JSON, an integer list in a Bundle. A missing key leaves the
 * field as it is.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BLBundleIntegerArrayListField {
	/**
	 * The key used both in the JSON object and in the Bundle.
	 */
	String name();

	class Access {
		public static boolean readFromJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			BLBundleIntegerArrayListField setter = field.getAnnotation(BLBundleIntegerArrayListField.class);
			// False means the field is not of this kind. True means the field was handled, even
			// when nothing was copied.
			if (setter == null)
				return false;
			JSONArray jArray = jObject.optJSONArray(setter.name());
			// optJSONArray is null for a missing key or a non-array value; in either case the
			// field keeps its value.
			if (jArray == null)
				return true;
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < jArray.length(); i++) {
				// getInt throws JSONException for an element that can't be read as an int. The
				// list is assigned only after the loop, so the field stays unchanged.
				list.add(jArray.getInt(i));
			}
			set(obj, field, list);
			return true;
		}

		public static boolean writeToJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			BLBundleIntegerArrayListField setter = field.getAnnotation(BLBundleIntegerArrayListField.class);
			if (setter == null)
				return false;
			ArrayList<Integer> list = get(obj, field);
			// A null field writes no key, so reading the result back leaves the target field as it
			// was.
			if (list != null)
				jObject.put(setter.name(), new JSONArray(list));
			return true;
		}

		public static boolean readFromBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			BLBundleIntegerArrayListField setter = field.getAnnotation(BLBundleIntegerArrayListField.class);
			if (setter == null)
				return false;
			ArrayList<Integer> list = bundle.getIntegerArrayList(setter.name());
			if (list != null)
				set(obj, field, list);
			return true;
		}

		public static boolean writeToBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			BLBundleIntegerArrayListField setter = field.getAnnotation(BLBundleIntegerArrayListField.class);
			if (setter == null)
				return false;
			ArrayList<Integer> list = get(obj, field);
			if (list != null)
				bundle.putIntegerArrayList(setter.name(), list);
			return true;
		}

		@SuppressWarnings("unchecked")
		private static ArrayList<Integer> get(BLBundle obj, Field field) {
			try {
				// Allows reading private fields. An IllegalAccessException is still rethrown,
				// wrapped in an unchecked RuntimeException.
				field.setAccessible(true);
				return (ArrayList<Integer>) field.get(obj);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		private static void set(BLBundle obj, Field field, ArrayList<Integer> list) {
			try {
				field.setAccessible(true);
				field.set(obj, list);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
