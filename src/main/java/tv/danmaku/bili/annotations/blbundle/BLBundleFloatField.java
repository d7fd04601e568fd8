/*
 * Declares a runtime field annotation that gives a float field a key and a default value. Its
 * nested Access class copies such a field by reflection between a BLBundle object and a JSONObject
 * or Bundle. Each Access method returns false when the field lacks this annotation, so
 * BLBundleHelper can move on to the next kind, and returns true after copying. Reflection errors
 * are rethrown wrapped in a RuntimeException.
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
public @interface BLBundleFloatField {
	/**
	 * The same key is used in both the JSONObject and the Bundle.
	 */
	String name();
	/**
	 * This is used only when reading, for an absent or unusable entry.
	 */
	float defValue() default 0.0f;
	
	class Access {
		public static boolean readFromJSONObjectIfNeed(BLBundle obj, Field field, JSONObject jObject) throws JSONException {
			boolean result = true;
			
			BLBundleFloatField setter = field.getAnnotation(BLBundleFloatField.class);
			if (setter != null) {
				try {
					field.setAccessible(true);
					// JSONObject has no float getter, so the value is read as a double and
					// narrowed. A missing or non-numeric entry yields defValue widened to double,
					// and a JSON number too large for a float, such as 1e40, becomes Infinity
					// after the cast.
					field.setFloat(obj, (float)jObject.optDouble(setter.name(), setter.defValue()));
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
			
			BLBundleFloatField setter = field.getAnnotation(BLBundleFloatField.class);
			if (setter != null) {
				try {
					field.setAccessible(true);
					// The float widens to double and goes through put(String, double), so 0.1f is
					// stored as 0.10000000149011612.
					jObject.put(setter.name(), field.getFloat(obj));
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
			
			BLBundleFloatField setter = field.getAnnotation(BLBundleFloatField.class);
			if (setter != null) {
				try {
					field.setAccessible(true);
					// Bundle.getFloat returns defValue when the key is missing or holds another
					// type.
					field.setFloat(obj, bundle.getFloat(setter.name(), setter.defValue()));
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
			
			BLBundleFloatField setter = field.getAnnotation(BLBundleFloatField.class);
			if (setter != null) {
				try {
					field.setAccessible(true);
					bundle.putFloat(setter.name(), field.getFloat(obj));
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
