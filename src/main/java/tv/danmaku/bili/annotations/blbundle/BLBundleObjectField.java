/*
 * Moves a nested object field between an object and a JSONObject or a Bundle under the
 * annotation's name. For JSON, a read builds a fresh instance of the field's declared type and
 * fills it through that instance's own readFromJSONObject, so nesting recurses to any depth. A
 * write does the reverse into a new child JSONObject. For a Bundle the value is handed to
 * Android's Parcelable storage as it is.
 */
package tv.danmaku.bili.annotations.blbundle;

import android.os.Bundle;
import android.os.Parcelable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A nested object. In a Bundle it travels as a Parcelable; in JSON as a nested object, which only
 * a BLBundleObject field (with a public no-argument constructor) can be. A missing key reads as
 * null.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BLBundleObjectField {
	String name();

	class Access {
		public static boolean readFromJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			BLBundleObjectField setter = field.getAnnotation(BLBundleObjectField.class);
			if (setter == null)
				return false;
			// Null when the key is missing or is not an object; the field is then set to null, so
			// a read always replaces the old value.
			JSONObject jValue = jObject.optJSONObject(setter.name());
			try {
				field.setAccessible(true);
				BLBundleObject value = null;
				if (jValue != null && BLBundleObject.class.isAssignableFrom(field.getType())) {
					// Needs a concrete declared type with an accessible no-argument constructor;
					// an abstract type throws InstantiationException, which is rethrown unchecked.
					value = (BLBundleObject) field.getType().newInstance();
					value.readFromJSONObject(jValue);
				}
				field.set(obj, value);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			}
			return true;
		}

		public static boolean writeToJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			BLBundleObjectField setter = field.getAnnotation(BLBundleObjectField.class);
			if (setter == null)
				return false;
			try {
				field.setAccessible(true);
				Object value = field.get(obj);
				// A null field, like any value that is not a BLBundleObject, removes the key
				// instead of writing one.
				if (value instanceof BLBundleObject) {
					JSONObject jValue = new JSONObject();
					((BLBundleObject) value).writeToJSONObject(jValue);
					jObject.put(setter.name(), jValue);
				} else {
					jObject.remove(setter.name());
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return true;
		}

		public static boolean readFromBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			BLBundleObjectField setter = field.getAnnotation(BLBundleObjectField.class);
			if (setter == null)
				return false;
			try {
				field.setAccessible(true);
				field.set(obj, bundle.getParcelable(setter.name()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return true;
		}

		public static boolean writeToBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			BLBundleObjectField setter = field.getAnnotation(BLBundleObjectField.class);
			if (setter == null)
				return false;
			try {
				field.setAccessible(true);
				// A non-null value that is not Parcelable throws ClassCastException here; null is
				// stored as a null entry.
				bundle.putParcelable(setter.name(), (Parcelable) field.get(obj));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return true;
		}
	}
}
