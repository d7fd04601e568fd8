/*
 * Declares a runtime field annotation that gives a boolean field a key and a default value. Its
 * nested Access class copies such a field by reflection between a BLBundle object and a JSONObject
 * or Bundle. BLBundleHelper offers every declared field to each Access method. A method returns
 * false when the field lacks this annotation, so the caller can try the next kind, and returns
 * true once it has copied the value. Reflection errors are rethrown wrapped in a RuntimeException.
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

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BLBundleBoolField {
	/**
	 * The same key is used in both the JSONObject and the Bundle.
	 */
	String name();
	/**
	 * This value is applied only when reading; writing always stores the field's current value.
	 */
	boolean defValue() default false;
	
	class Access {
		public static boolean readFromJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			boolean result = true;
			
			BLBundleBoolField setter = field.getAnnotation(BLBundleBoolField.class);
			if (setter != null) {
				try {
					// This lets private fields of the BLBundle class be read and set.
					field.setAccessible(true);
					// optBoolean also accepts the strings "true" and "false" and falls back to
					// defValue for a missing or unreadable entry, so a missing key resets the
					// field instead of leaving it unchanged.
					field.setBoolean(obj, jObject.optBoolean(setter.name(), setter.defValue()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				}
			} else {
				result = false;
			}
			
			return result;
		}

		public static boolean writeToJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			boolean result = true;
			
			BLBundleBoolField setter = field.getAnnotation(BLBundleBoolField.class);
			if (setter != null) {
				try {
					field.setAccessible(true);
					// An existing entry under the same key is replaced.
					jObject.put(setter.name(), field.getBoolean(obj));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				}				
			} else {
				result = false;
			}
			
			return result;
		}
		
		public static boolean readFromBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			boolean result = true;
			
			BLBundleBoolField setter = field.getAnnotation(BLBundleBoolField.class);
			if (setter != null) {
				try {
					field.setAccessible(true);
					// Bundle.getBoolean returns defValue when the key is missing or holds a value
					// of another type.
					field.setBoolean(obj, bundle.getBoolean(setter.name(), setter.defValue()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				}
			} else {
				result = false;
			}
			
			return result;
		}

		public static boolean writeToBundleIfNeed(BLBundle obj, Field field, Bundle bundle) {
			boolean result = true;
			
			BLBundleBoolField setter = field.getAnnotation(BLBundleBoolField.class);
			if (setter != null) {
				try {
					field.setAccessible(true);
					bundle.putBoolean(setter.name(), field.getBoolean(obj));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				}				
			} else {
				result = false;
			}
			
			return result;
		}
	}
}
