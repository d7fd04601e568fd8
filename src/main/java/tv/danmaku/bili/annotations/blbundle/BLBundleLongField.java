/*
 * Copies a long field marked with this annotation between an object and either a JSONObject or a
 * Bundle, stored under the annotation's name. Each of the four Access methods first looks the
 * annotation up on the given field. When it is absent, the method returns false and touches
 * nothing; otherwise it returns true once the value has moved. A read always assigns the field: a
 * missing key gives defValue.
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
 * Same contract as BLBundleIntField, but for long fields.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BLBundleLongField {
	/**
	 * Key under which the value is stored, in JSON and in a Bundle alike.
	 */
	String name();
	/**
	 * Used on reads when the key is absent; JSON reads also fall back to it when the stored value
	 * cannot be taken as a long.
	 */
	long defValue() default 0;

	class Access {
		public static boolean readFromJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			BLBundleLongField setter = field.getAnnotation(BLBundleLongField.class);
			if (setter == null)
				return false;
			try {
				// Lets reflection reach private fields; if access still fails, the
				// IllegalAccessException is rethrown unchecked.
				field.setAccessible(true);
				field.setLong(obj, jObject.optLong(setter.name(), setter.defValue()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return true;
		}

		public static boolean writeToJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			BLBundleLongField setter = field.getAnnotation(BLBundleLongField.class);
			if (setter == null)
				return false;
			try {
				field.setAccessible(true);
				jObject.put(setter.name(), field.getLong(obj));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return true;
		}

		public static boolean readFromBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			BLBundleLongField setter = field.getAnnotation(BLBundleLongField.class);
			if (setter == null)
				return false;
			try {
				field.setAccessible(true);
				field.setLong(obj, bundle.getLong(setter.name(), setter.defValue()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return true;
		}

		public static boolean writeToBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			BLBundleLongField setter = field.getAnnotation(BLBundleLongField.class);
			if (setter == null)
				return false;
			try {
				field.setAccessible(true);
				bundle.putLong(setter.name(), field.getLong(obj));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			return true;
		}
	}
}
