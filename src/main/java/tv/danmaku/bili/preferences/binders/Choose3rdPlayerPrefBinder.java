/*
 * Saves a chosen activity component as two string preferences and reads it back. Both keys are
 * built from one resource string plus a suffix through the private key helpers, so writes and
 * reads use the same pair. getPrefValue rebuilds the component only when both strings are present.
 * getPrefValueAsString turns that result into a label through PackageManagerHelper.
 */
package tv.danmaku.bili.preferences.binders;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bilibili.tv.R;

import tv.danmaku.android.PackageManagerHelper;

public class Choose3rdPlayerPrefBinder {
    /**
     * These are appended to the base resource key, so a base key of k gives k_packagename and
     * k_classname.
     */
    private static final String POSTFIX_PACKAGENAME = "_packagename";
    private static final String POSTFIX_CLASSNAME = "_classname";

    public static void setPrefValue(Context context, SharedPreferences pref, ComponentName value_) {
        String packageName = value_.getPackageName();
        String className = value_.getClassName();

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getPrefKey_Choose3rdPlayer_PackageName(context), packageName);
        editor.putString(getPrefKey_Choose3rdPlayer_ClassName(context), className);
        // Both strings go through one editor and one commit, so they are saved together; the
        // success flag from commit is ignored.
        editor.commit();
    }

    public static ComponentName getPrefValue(Context context, SharedPreferences pref) {
        String packageName = getPrefValue_Choose3rdPlayer_PackageName(context, pref);
        String className = getPrefValue_Choose3rdPlayer_ClassName(context, pref);

        ComponentName retValue = null;
        // A missing key reads as null and fails isEmpty, so a half-stored pair yields null instead
        // of a partial component.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            retValue = new ComponentName(packageName, className);
        }
        return retValue;
    }

    public static String getPrefValueAsString(Context context, SharedPreferences pref) {
        String retString = null;
        ComponentName ret = getPrefValue(context, pref);
        // When nothing is stored, the label lookup is skipped and null is returned.
        if (null != ret)
            retString = PackageManagerHelper.getActivityLabel(context, ret);
        return retString;
    }

    /**
     * Returns the bare base key; the values themselves live under the suffixed keys, not under
     * this one.
     */
    public final static String getPrefKey(Context context) {
        return context.getString(R.string.pref_key_choose_3rd_player);
    }

    private final static String getPrefKey_Choose3rdPlayer_PackageName(Context context) {
        return new StringBuilder(context.getString(R.string.pref_key_choose_3rd_player)).
                append(POSTFIX_PACKAGENAME).toString();
    }

    private final static String getPrefValue_Choose3rdPlayer_PackageName(Context context, SharedPreferences pref) {
        return pref.getString(getPrefKey_Choose3rdPlayer_PackageName(context),
                null);
    }

    private final static String getPrefKey_Choose3rdPlayer_ClassName(Context context) {
        return new StringBuilder(context.getString(R.string.pref_key_choose_3rd_player)).
                append(POSTFIX_CLASSNAME).toString();
    }

    private final static String getPrefValue_Choose3rdPlayer_ClassName(Context context, SharedPreferences pref) {
        return pref.getString(getPrefKey_Choose3rdPlayer_ClassName(context),
                null);
    }
}
