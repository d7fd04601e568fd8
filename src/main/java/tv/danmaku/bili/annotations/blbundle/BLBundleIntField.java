/*
 * Declares a runtime field annotation that gives an int field a key and a default value. Its
 * nested Access class copies such a field by reflection between a BLBundle object and a JSONObject
 * or Bundle. Each Access method returns false when the field lacks this annotation, which lets
 * BLBundleHelper try the next kind, and returns true once it has copied. Reflection errors are
 * rethrown wrapped in a RuntimeException.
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
public @interface BLBundleIntField {
	/**
	 * The same key is used in both the JSONObject and the Bundle.
	 */
	String name();
	/**
	 * This applies only when reading a missing or unusable entry.
	 */
	int defValue() default 0;
	
	class Access {
		public static boolean readFromJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			boolean result = true;
			
			BLBundleIntField setter = field.getAnnotation(BLBundleIntField.class);
			if (setter != null) {
				try {
					field.setAccessible(true);
					// optInt converts numbers and numeric strings by truncation, so 3.9 or "3.9"
					// sets the field to 3, while a missing or non-numeric entry gives defValue.
					field.setInt(obj, jObject.optInt(setter.name(), setter.defValue()));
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
			
			BLBundleIntField setter = field.getAnnotation(BLBundleIntField.class);
			if (setter != null) {
				try {
					field.setAccessible(true);
					// This resolves to put(String, int), so the JSON holds a plain integer.
					jObject.put(setter.name(), field.getInt(obj));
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
			
			BLBundleIntField setter = field.getAnnotation(BLBundleIntField.class);
			if (setter != null) {
				try {
					field.setAccessible(true);
					// Bundle.getInt returns defValue when the key is missing or holds another
					// type, such as a long stored under the same name.
					field.setInt(obj, bundle.getInt(setter.name(), setter.defValue()));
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
			// Any existing entry under this key is replaced, whatever its type.
			boolean result = true;
			
			BLBundleIntField setter = field.getAnnotation(BLBundleIntField.class);
			if (setter != null) {
				try {
					field.setAccessible(true);
					bundle.putInt(setter.name(), field.getInt(obj));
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
