/*
 * Checks the device's Build fields: isMX2 is true only when the manufacturer is MANUF_MEIZU and
 * the model is MODEL_M040, both ignoring case.
 */
package tv.danmaku.bili.utils;

import android.os.Build;
import android.text.TextUtils;

public class MeizuHelper {
	public static final String MANUF_MEIZU  = "meizu";
	public static final String MODEL_M030   = "m030";
	public static final String MODEL_M031   = "m031";
	public static final String MODEL_M032   = "m032";
	public static final String MODEL_M040   = "m040";
	
	public static boolean isMX2() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Null or empty fields return false before any comparison.
		if (!TextUtils.isEmpty(manufacturer)
				&& !TextUtils.isEmpty(model)
				&& manufacturer.equalsIgnoreCase(MANUF_MEIZU)
				&& model.equalsIgnoreCase(MODEL_M040))
			return true;
		return false;
	}
	
}
