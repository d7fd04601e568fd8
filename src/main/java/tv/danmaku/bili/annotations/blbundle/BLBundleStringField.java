/*
 * Moves a String field between an object and a JSONObject or a Bundle under the annotation's name,
 * returning false when the field lacks the annotation. A read always assigns the field, and gives
 * null when nothing usable is found.
 */
package tv.danmaku.bili.annotations.blbundle;

import android.os.Bundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same contract as BLBundleIntField, but for String fields. In JSON a null string is written as
 * BLBundle.NULL_VALUE and read back as null; a missing key reads as null.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BLBundleStringField {
	String name();

	class Access {
		public static boolean readFromJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			BLBundleStringField setter = field.getAnnotation(BLBundleStringField.class);
			if (setter == null)
				return false;
			// isNull covers both a missing key and JSON null; anything else goes through
			// optString, which turns numbers or booleans into their text.
			String value = jObject.isNull(setter.name()) ? null : jObject.optString(setter.name());
			try {
				field.setAccessible(true);
				// Worked case: a null field written earlier arrives as the NULL_VALUE string,
				// isNull is false for it, and this check turns it back into null.
				field.set(obj, BLBundle.NULL_VALUE.equals(value) ? null : value);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return true;
		}

		public static boolean writeToJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			BLBundleStringField setter = field.getAnnotation(BLBundleStringField.class);
			if (setter == null)
				return false;
			try {
				field.setAccessible(true);
				Object value = field.get(obj);
				// JSONObject.put with a null value removes the key, so the marker keeps the key
				// present and lets null round-trip.
				jObject.put(setter.name(), value == null ? BLBundle.NULL_VALUE : value);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return true;
		}

		public static boolean readFromBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			BLBundleStringField setter = field.getAnnotation(BLBundleStringField.class);
			if (setter == null)
				return false;
			try {
				field.setAccessible(true);
				field.set(obj, bundle.getString(setter.name()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return true;
		}

		public static boolean writeToBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			BLBundleStringField setter = field.getAnnotation(BLBundleStringField.class);
			if (setter == null)
				return false;
			try {
				field.setAccessible(true);
				// The cast throws ClassCastException if the field holds a non-String value.
				bundle.putString(setter.name(), (String) field.get(obj));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return true;
		}
	}
}
