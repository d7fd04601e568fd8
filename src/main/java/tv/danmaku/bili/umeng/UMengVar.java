/*
 * Maps remote configuration keys to typed settings. Each getVar_ method looks up one key through
 * getConfigParams and parses it. An empty or unparsable value falls back to a default: Auto for
 * the enums, -1 for the integers, false or the caller's default for the flags, and an empty list
 * for the lists. The string and number parsing is the only logic here, because the lookup itself
 * returns null.
 */
package tv.danmaku.bili.umeng;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import tv.danmaku.android.util.DebugLog;

public class UMengVar {
    private static final String TAG = "UMengVar";

    private static final boolean ENABLE_VERBOSE = false;

    public static final String VAR_LOGIN_METHOD = "login_method";
    public static final String VAR_LOGIN_METHOD_AUTO = "auto";
    public static final String VAR_LOGIN_METHOD_API = "api";
    public static final String VAR_LOGIN_METHOD_WEB = "web";

    public static final String VAR_QQ_RESOLVE_METHOD = "qq_resolve_method";
    public static final String VAR_QQ_RESOLVE_METHOD_SVR = "svr";
    public static final String VAR_QQ_RESOLVE_METHOD_CLI = "cli";

    public static final String VAR_BLACK_LIST_KEYWORD = "bl_kw";

    public static final String VAR_BLACK_LIST_AID = "bl_aid";

    public static final String VAR_NEW_YEAR_RESOLVE_METHOD_AVID = "new_year_avid";

    public static final String VAR_API_FORCE_CHECK_AREA = "api_force_check_area";

    public static final String VAR_LETV_FEED = "letv_feed";

    public static final String VAR_AUTOUP_MAX_VER_CODE = "a_autoup_max_ver_code";

    public static final String VAR_API_AQIYI_HQ = "api_iqiyi_hq";

    /**
     * Auto is both an explicit value and the fallback for an empty or unrecognised login_method.
     */
    public enum LoginMethod {
        Auto, Api, Web
    };

    public enum QQResolveMethod {
        Auto, Svr, Cli
    };

    public static void dumpVars(Context context) {
        // Returns at once while ENABLE_VERBOSE is false. The per-key logging below runs only when
        // that constant is set to true.
        if (!ENABLE_VERBOSE) {
            return;
        }

        dumpVar(context, VAR_LOGIN_METHOD);
        dumpVar(context, VAR_QQ_RESOLVE_METHOD);
        dumpVar(context, VAR_BLACK_LIST_AID);
    }

    private static void dumpVar(Context context, String varKey) {
        String varValue = getConfigParams(context, varKey);
        DebugLog.ifmt(TAG, " = %s = %s", varKey, varValue);
    }

    public static LoginMethod getVar_LoginMethod(Context context) {
        String VAR_LOGIN_METHOD_VALUE = getConfigParams(context, VAR_LOGIN_METHOD);

        // Matching is case-insensitive, so "WEB" selects Web, and any other non-empty text gives
        // Auto.
        if (TextUtils.isEmpty(VAR_LOGIN_METHOD_VALUE)) {
            return LoginMethod.Auto;
        } else if (VAR_LOGIN_METHOD_VALUE.equalsIgnoreCase(VAR_LOGIN_METHOD_WEB)) {
            return LoginMethod.Web;
        } else if (VAR_LOGIN_METHOD_VALUE.equalsIgnoreCase(VAR_LOGIN_METHOD_API)) {
            return LoginMethod.Api;
        } else {
            return LoginMethod.Auto;
        }
    }

    public static ArrayList<Integer> getVar_BlackListAid(Context context) {
        ArrayList<Integer> result = new ArrayList<>();

        String VAR_BLACK_LIST_AID_VALUE = getConfigParams(context, VAR_BLACK_LIST_AID);
        if (!TextUtils.isEmpty(VAR_BLACK_LIST_AID_VALUE)) {
            // Each comma-separated piece is parsed as it stands, so " 2" with a space fails to
            // parse. For example, "1,x,3" yields [1, 3], with the bad entry logged and skipped.
            String[] avidStrings = VAR_BLACK_LIST_AID_VALUE.split(",");
            for (String avidString : avidStrings) {
                try {
                    Integer avidInteger = Integer.valueOf(avidString);
                    result.add(avidInteger);
                } catch (NumberFormatException e) {
                    DebugLog.printStackTrace(e);
                }
            }
        }

        return result;
    }

    public static ArrayList<String> getVar_BlackListKeyword(Context context) {
        ArrayList<String> result = new ArrayList<>();

        String VAR_BLACK_LIST_KW_VALUE = getConfigParams(context, VAR_BLACK_LIST_KEYWORD);
        if (!TextUtils.isEmpty(VAR_BLACK_LIST_KW_VALUE)) {
            String[] keywords = VAR_BLACK_LIST_KW_VALUE.split(",");
            for (String keyword : keywords) {
                keyword.trim();
                // A blank piece passes this check when it holds only spaces. It is then dropped by
                // the length test after trimming.
                if (TextUtils.isEmpty(keyword)) {
                    continue;
                }

                keyword = keyword.trim();
                // Only keywords longer than two characters after trimming are kept, lowercased
                // with the US locale. For example, " AbC ,de" yields ["abc"].
                if (keyword.length() > 2)
                    result.add(keyword.toLowerCase(Locale.US));
            }
        }

        return result;
    }

    public static int getVar_AutoupMaxVerCode(Context context) {
        int result = -1;

        String VAR_AUTOUP_MAX_VER_CODE_VALUE = getConfigParams(context, VAR_AUTOUP_MAX_VER_CODE);
        // -1 is returned when the key is unset or not an integer.
        if (!TextUtils.isEmpty(VAR_AUTOUP_MAX_VER_CODE_VALUE)) {
            try {
                result = Integer.valueOf(VAR_AUTOUP_MAX_VER_CODE_VALUE);
            } catch (NumberFormatException e) {
                DebugLog.printStackTrace(e);
            }
        }

        return result;
    }

    public static QQResolveMethod getVar_QQResolveMethod(Context context) {
        String VAR_QQ_RESOLVE_METHOD_VALUE = getConfigParams(context, VAR_QQ_RESOLVE_METHOD);

        if (TextUtils.isEmpty(VAR_QQ_RESOLVE_METHOD_VALUE)) {
            return QQResolveMethod.Auto;
        } else if (VAR_QQ_RESOLVE_METHOD_VALUE.equalsIgnoreCase(VAR_QQ_RESOLVE_METHOD_SVR)) {
            return QQResolveMethod.Svr;
        } else if (VAR_QQ_RESOLVE_METHOD_VALUE.equalsIgnoreCase(VAR_QQ_RESOLVE_METHOD_CLI)) {
            return QQResolveMethod.Cli;
        } else {
            return QQResolveMethod.Auto;
        }
    }

    public static boolean getVar_LetvFeed(Context context) {
        String VAR_LETV_FEED_VALUE = getConfigParams(context, VAR_LETV_FEED);
        if (TextUtils.isEmpty(VAR_LETV_FEED_VALUE)) {
            return false;
        } else if (VAR_LETV_FEED_VALUE.equals("0")) {
            return false;
        }
        return true;
    }

    public static int GetVar_New_Year_Avid(Context context) {
        int result = -1;

        String VAR_NEW_YEAR_RESOLVE_METHOD_AVID_VALUE = getConfigParams(context,
                VAR_NEW_YEAR_RESOLVE_METHOD_AVID);
        if (!TextUtils.isEmpty(VAR_NEW_YEAR_RESOLVE_METHOD_AVID_VALUE)) {
            try {
                result = Integer.valueOf(VAR_NEW_YEAR_RESOLVE_METHOD_AVID_VALUE);
            } catch (NumberFormatException e) {
                DebugLog.printStackTrace(e);
            }
        }

        return result;
    }

    public static boolean getVar_ApiForceCheckArea(Context context, boolean defValue) {
        boolean result = defValue;

        String VAR_API_FORCE_CHECK_AREA_VALUE = getConfigParams(context, VAR_API_FORCE_CHECK_AREA);
        // An unset key keeps the caller's defValue. Once set, "0" means false and any other text
        // means true.
        if (!TextUtils.isEmpty(VAR_API_FORCE_CHECK_AREA_VALUE)) {
            if (VAR_API_FORCE_CHECK_AREA_VALUE.equals("0"))
                result = false;
            else
                result = true;
        }

        return result;
    }

    public static boolean getVar_ApiIQiyiHQ(Context context) {
        String VAR_API_IQIYI_HQ_VALUE = getConfigParams(context, VAR_API_AQIYI_HQ);
        // Same rule as the letv flag: empty or "0" gives false, and anything else gives true.
        if (TextUtils.isEmpty(VAR_API_IQIYI_HQ_VALUE)) {
            return false;
        } else if (VAR_API_IQIYI_HQ_VALUE.equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * The online configuration of the analytics SDK is gone from the SDK that is served (6.0.1),
     * so every variable reads as unset.
     */
    private static String getConfigParams(Context context, String key) {
        return null;
    }
}
