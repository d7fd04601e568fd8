package tv.danmaku.bili.annotations.blbundle;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the annotated instance fields of a BLBundle object to or from a JSONObject or Bundle by
 * reflection. Each of the four methods walks the fields declared on the object's runtime class and
 * skips static ones. It then offers each field to the eight annotation handlers in turn; the first
 * handler whose annotation is present copies the value, and the short-circuiting || skips the
 * rest. Fields with none of these annotations are left untouched in both directions.
 */
public class BLBundleHelper {
	public static void readFromJSONObject(BLBundle obj, JSONObject jObject) throws JSONException {
		Class<? extends BLBundle> clazz = obj.getClass();
		// getDeclaredFields returns only fields declared by the runtime class itself, so annotated
		// fields inherited from a superclass are neither read nor written.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			int modifiers = field.getModifiers();
			// Static fields are skipped, because the Field setters would ignore obj and change
			// state shared by all instances.
			if ((modifiers & Modifier.STATIC) != 0)
				continue;
		
			// The order of handlers matters only for a field that carries several of these
			// annotations: the first match wins. For example, a field annotated as both bool and
			// int is handled as a boolean. A JSONException from any handler aborts the loop and
			// leaves the earlier fields already set.
			if (BLBundleBoolField.Access.readFromJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleIntField.Access.readFromJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleLongField.Access.readFromJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleStringField.Access.readFromJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleObjectField.Access.readFromJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleStringMapField.Access.readFromJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleFloatField.Access.readFromJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleIntegerArrayListField.Access.readFromJSONObjectIfNeed(obj, field, jObject)) {
				continue;
			}
		}
	}

	/**
	 * The handler order matches readFromJSONObject, so a field written here is read back under the
	 * same key and type.
	 */
	public static void writeToJSONObject(BLBundle obj, JSONObject jObject) throws JSONException {
		Class<? extends BLBundle> clazz = obj.getClass();
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			int modifiers = field.getModifiers();
			if ((modifiers & Modifier.STATIC) != 0)
				continue;
		
			if (BLBundleBoolField.Access.writeToJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleIntField.Access.writeToJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleLongField.Access.writeToJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleStringField.Access.writeToJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleObjectField.Access.writeToJSONObjectIfNeed(obj, field, jObject)		
					|| BLBundleStringMapField.Access.writeToJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleFloatField.Access.writeToJSONObjectIfNeed(obj, field, jObject)
					|| BLBundleIntegerArrayListField.Access.writeToJSONObjectIfNeed(obj, field, jObject)) {
				continue;
			}
		}
	}

	/**
	 * A handler sets its field to the annotation default when the key is missing, so reading
	 * overwrites every annotated field, not only those present in the Bundle.
	 */
	public static void readFromBundle(BLBundle obj, Bundle bundle) {
		Class<? extends BLBundle> clazz = obj.getClass();
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			int modifiers = field.getModifiers();
			if ((modifiers & Modifier.STATIC) != 0)
				continue;
		
			if (BLBundleBoolField.Access.readFromBundleIfNeed(obj, field, bundle)
					|| BLBundleIntField.Access.readFromBundleIfNeed(obj, field, bundle)
					|| BLBundleLongField.Access.readFromBundleIfNeed(obj, field, bundle)
					|| BLBundleStringField.Access.readFromBundleIfNeed(obj, field, bundle)
					|| BLBundleObjectField.Access.readFromBundleIfNeed(obj, field, bundle)
					|| BLBundleStringMapField.Access.readFromBundleIfNeed(obj, field, bundle)
					|| BLBundleFloatField.Access.readFromBundleIfNeed(obj, field, bundle)
					|| BLBundleIntegerArrayListField.Access.readFromBundleIfNeed(obj, field, bundle)) {
				continue;
			}
		}
	}

	/**
	 * Each annotated field becomes one typed Bundle entry under its annotation name, replacing any
	 * existing entry with that key.
	 */
	public static void writeToBundle(BLBundle obj, Bundle bundle) {
		Class<? extends BLBundle> clazz = obj.getClass();
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			int modifiers = field.getModifiers();
			if ((modifiers & Modifier.STATIC) != 0)
				continue;
		
			if (BLBundleBoolField.Access.writeToBundleIfNeed(obj, field, bundle)
					|| BLBundleIntField.Access.writeToBundleIfNeed(obj, field, bundle)
					|| BLBundleLongField.Access.writeToBundleIfNeed(obj, field, bundle)
					|| BLBundleStringField.Access.writeToBundleIfNeed(obj, field, bundle)
					|| BLBundleObjectField.Access.writeToBundleIfNeed(obj, field, bundle)		
					|| BLBundleStringMapField.Access.writeToBundleIfNeed(obj, field, bundle)
					|| BLBundleFloatField.Access.writeToBundleIfNeed(obj, field, bundle)
					|| BLBundleIntegerArrayListField.Access.writeToBundleIfNeed(obj, field, bundle)) {
				continue;
			}
		}
	}
}
