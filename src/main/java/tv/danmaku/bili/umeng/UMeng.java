/*
 * Wraps the Umeng analytics and update SDKs in static helpers that keep no state of their own.
 * Most methods pair one of the event-id constants with a label built from their arguments and pass
 * both to MobclickAgent.onEvent. A few methods read the UMENG_CHANNEL meta-data to tell which
 * store build is running. The two update methods share the static settings of UmengUpdateAgent, so
 * each one sets wifi-only, auto-popup and the listener before it calls update.
 */
package tv.danmaku.bili.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bilibili.tv.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Locale;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.android.util.StringHelper;

public class UMeng {
    /**
     * Event ids passed to MobclickAgent.onEvent. Each feedEvent_ method below uses one of them,
     * and feedEvent(Context, String) takes any id with no label. A numeric suffix such as the 2 in
     * cpu_manuf2 is part of the id string.
     */
    public static final String EVENT_VIDEO_PLAY_ENTER = "vv3_enter";
    public static final String EVENT_VIDEO_PLAY_ENTER_MODE = "vv3_enter_mode";
    public static final String EVENT_VIDEO_PLAY_START = "vv3_start";
    public static final String EVENT_VIDEO_PLAY_DOWN = "vv3_down";
    public static final String EVENT_VIDEO_PLAY_ON = "vv3_on";

    public static final String EVENT_VD_ENQUEUE = "vd_enqueue";
    public static final String EVENT_VD_DEQUEUE = "vd_dequeue";
    public static final String EVENT_VD_COMPLETE = "vd_complete";
    public static final String EVENT_VD_START_FROM_SVR = "vd_start_from_svr";
    public static final String EVENT_VD_START_FROM_CLI = "vd_start_from_cli";

    public static final String EVENT_GPU = "gpu";

    public static final String EVENT_VIDEO_FOURCC = "video_fourcc";
    public static final String EVENT_AUDIO_FOURCC = "audio_fourcc";

    public static final String EVENT_CATEGORY_ENTER = "cate_enter";
    public static final String EVENT_VIDEO_FROM_CATEGORY = "video_from_cate";

    public static final String EVENT_DANMAKU_MODE_7 = "dmk_mode_7";
    public static final String EVENT_DANMAKU_MODE_8 = "dmk_mode_8";
    public static final String EVENT_DANMAKU_MODE_UNKNOWN = "dmk_mode_unknwn";
    public static final String EVENT_DANMAKU_MODE_EXCEPTION = "dmk_mode_excp";

    public static final String EVENT_UNKNOWN_BILI_API_ERRCODE = "unknwn_bili_api_err";

    public static final String EVENT_BITMAP_TOO_LARGE = "bmp_too_large";

    public static final String EVENT_PROMO_CLICK = "promo_click";

    public static final String EVENT_TIMELINE_CLICK = "timeline_click";

    public static final String EVENT_MEDIA_NULL_PLAYER_PARAM = "null_play_param";
    public static final String EVENT_CPU_ARMV7A_ID = "cpu_armv7a_id2";
    public static final String EVENT_CPU_ID_ARM = "cpu_id_arm";
    public static final String EVENT_CPU_ID_X86 = "cpu_id_x86";
    public static final String EVENT_CPU_ID_MIPS = "cpu_id_mips";
    public static final String EVENT_CPU_MANUFACTURER = "cpu_manuf2";

    public static final String EVENT_FAKE_APK = "fake_apk";
    public static final String EVENT_AD_URL = "ad_url";

    public static final String EVENT_VLC_PLUG = "vlc_plug";
    public static final String EVENT_MEDIA_PLAYER_ERROR = "mp_err";
    public static final String EVENT_VLC_PLAYER_LOAD_ERROR = "vlc_load_err";

    public static final String EVENT_UNSUPPORT_FROM = "unspt_from2";
    public static final String EVENT_UNSUPPORT_CPU = "unspt_cpu4";
    public static final String EVENT_YOUKU_TAG = "yk_tag";

    public static final String EVENT_GAME_DOWN_START = "game_down_start";
    public static final String EVENT_GAME_DOWN_FAILED = "game_down_failed";
    public static final String EVENT_GAME_DOWN_CANCEL = "game_down_cancel";
    public static final String EVENT_GAME_DOWN_COMPLETE = "game_down_complete";
    public static final String EVENT_GAME_GET_GIFT = "game_get_gift";
    public static final String EVENT_GAME_INSTALL = "game_install";
    public static final String EVENT_GAME_OPEN = "game_open";
    public static final String EVENT_LOGIN_START = "login_start";
    public static final String EVENT_LOGIN_OK = "login_ok";
    public static final String EVENT_LOGIN_FAILED = "login_failed";
    public static final String EVENT_NATIVE_CRASHED = "native_crashed";

    public static final String EVENT_HWID = "hwid";
    public static final String EVENT_HWID_FAILED = "hwid_failed";

    /**
     * Channel names are compared case-insensitively with the UMENG_CHANNEL meta-data value, and
     * only gfan and xiaomi have a check method here.
     */
    public static final String CHANNEL_GOOGLE = "google";
    public static final String CHANNEL_XIAOMI = "xiaomi";
    public static final String CHANNEL_GFAN = "gfan";
    public static final String CHANNEL_HIAPK = "hiapk";
    public static final String CHANNEL_EXTRA = "extra";

    /**
     * Reads the UMENG_CHANNEL entry from this package's manifest meta-data. It returns null when
     * the entry is absent or the lookup throws.
     */
    public static String getPackageChannel(Context context) {
        String channel = null;
        try {
            // GET_META_DATA is needed for the returned ApplicationInfo to carry the metaData
            // bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so this dereference
            // can throw and land in the catch below.
            channel = info.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            // Any failure, whether a missing package or a missing bundle, is only logged, and
            // channel stays null.
            DebugLog.printStackTrace(e);
        }

        return channel;
    }

    public static boolean isPackage_gfan(Context context) {
        String packageChannel = getPackageChannel(context);
        // Testing for null or empty first keeps equalsIgnoreCase from running on null. For
        // example, channel "GFAN" gives true, and an unset channel gives false.
        if (TextUtils.isEmpty(packageChannel)) {
            return false;
        } else {
            return packageChannel.equalsIgnoreCase(CHANNEL_GFAN);
        }
    }

    public static boolean isPackage_xiaomi(Context context) {
        String packageChannel = getPackageChannel(context);
        // Same rule as the gfan check: null or empty gives false, otherwise a case-insensitive
        // match against "xiaomi".
        if (TextUtils.isEmpty(packageChannel)) {
            return false;
        } else {
            return packageChannel.equalsIgnoreCase(CHANNEL_XIAOMI);
        }
    }

    /**
     * Sends a bare event with no label. The callers supply the id, usually one of the constants
     * above.
     */
    public static void feedEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void feedEvent_MediaPlayerError(Context context, int aid) {
        // The label is the aid with an "a" prefix, so aid 123 is sent as "a123". The format uses
        // the default locale because no Locale is given.
        MobclickAgent.onEvent(context, EVENT_MEDIA_PLAYER_ERROR, String.format("a%d", aid));
    }

    public static void feedEvent_VlcPlayerLoadError(Context context, String tag) {
        MobclickAgent.onEvent(context, EVENT_VLC_PLAYER_LOAD_ERROR, tag);
    }

    public static void feedEvent_NullPlayParam(Context context, String paramSummary) {
        // Formatting with "%s" turns a null summary into the string "null" instead of passing null
        // to the SDK.
        MobclickAgent.onEvent(context, EVENT_MEDIA_NULL_PLAYER_PARAM, String.format("%s", paramSummary));
    }

    public static void feedEvent_CpuId(Context context, int typeId, String name) {
        // The typeId is written in hex, then a dash and the name. For example, typeId 10 with name
        // "x" becomes "a-x".
        String eventLabel = String.format(Locale.US, "%x-%s", typeId, name);

        // typeId 2 goes to the x86 event and 3 goes to the mips event. Any other value, including
        // negatives, is counted under the arm event, and the label is the same in every case.
        if (typeId == 2)
            MobclickAgent.onEvent(context, EVENT_CPU_ID_X86, eventLabel);
        else if (typeId == 3)
            MobclickAgent.onEvent(context, EVENT_CPU_ID_MIPS, eventLabel);
        else
            MobclickAgent.onEvent(context, EVENT_CPU_ID_ARM, eventLabel);

    }

    public static void feedEvent_CpuARMv7aId(Context context, String cpuId) {
        MobclickAgent.onEvent(context, EVENT_CPU_ARMV7A_ID, cpuId);
    }

    public static void feedEvent_UnsupportCpuId(Context context, String deviceInfo) {
        MobclickAgent.onEvent(context, EVENT_UNSUPPORT_CPU, deviceInfo);
    }

    public static void feedEvent_UnsupportFrom(Context context, int aid, String from) {
        // from goes through StringHelper.notNullString before formatting. For example, aid 42 with
        // from "x" gives "42_x".
        String label = String.format(Locale.US, "%d_%s", aid, StringHelper.notNullString(from));
        MobclickAgent.onEvent(context, EVENT_UNSUPPORT_FROM, label);
    }

    // 优酷
    public static void feedEvent_YoukuTag(Context context, int aid, String videoid, String showid, String youkuVid,
            int clarity) {
        // Each null id becomes an empty field, so the five underscore-separated slots stay in
        // place. For example, aid 1, videoid null, showid "s", youkuVid "v", clarity 2 gives
        // "1__s_v_2".
        String label = String.format(Locale.US, "%d_%s_%s_%s_%d", aid, (videoid == null) ? "" : videoid,
                (showid == null) ? "" : showid, (youkuVid == null) ? "" : youkuVid, clarity);
        MobclickAgent.onEvent(context, EVENT_YOUKU_TAG, label);
    }

    public static void feedEvent_CategoryEnter(Context context, int cateIndex) {
        MobclickAgent.onEvent(context, EVENT_CATEGORY_ENTER, String.valueOf(cateIndex));
    }

    public static void feedEvent_VideoFromCategory(Context context, int cateIndex) {
        MobclickAgent.onEvent(context, EVENT_VIDEO_FROM_CATEGORY, String.valueOf(cateIndex));
    }

    public static void feedEvent_GPU(Context context, String gpuRenderer) {
        MobclickAgent.onEvent(context, EVENT_GPU, gpuRenderer);
    }

    public static void feedEvent_DanmakuMode7(Context context, int aid) {
        MobclickAgent.onEvent(context, EVENT_DANMAKU_MODE_7, String.valueOf(aid));
    }

    public static void feedEvent_DanmakuMode8(Context context, int aid) {
        MobclickAgent.onEvent(context, EVENT_DANMAKU_MODE_8, String.valueOf(aid));
    }

    public static void feedEvent_DanmakuModeUnknown(Context context, int aid, int mode) {
        // The mode comes first in the label even though aid comes first in the parameters. For
        // example, aid 5 with mode 9 gives "9_5".
        String label = String.format(Locale.US, "%d_%d", mode, aid);
        MobclickAgent.onEvent(context, EVENT_DANMAKU_MODE_UNKNOWN, label);
    }

    public static void feedEvent_DanmakuException(Context context, int aid) {
        MobclickAgent.onEvent(context, EVENT_DANMAKU_MODE_EXCEPTION, String.valueOf(aid));
    }

    public static void feedEvent_UnknownBiliApiErrorCode(Context context, int code, String message) {
        String label = String.format(Locale.US, "%d_%s", code, StringHelper.notNullString(message));
        MobclickAgent.onEvent(context, EVENT_UNKNOWN_BILI_API_ERRCODE, label);
    }

    public static void feedEvent_BmpTooLarge(Context context, int aid) {
        // The int overload only converts the aid to text and delegates, so both overloads send the
        // same event id.
        feedEvent_BmpTooLarge(context, String.valueOf(aid));
    }

    public static void feedEvent_BmpTooLarge(Context context, String aid) {
        MobclickAgent.onEvent(context, EVENT_BITMAP_TOO_LARGE, aid);
    }

    public static void feedEvent_PromoClick(Context context, String from, String page, String title) {
        // Null parts are written as "null". For example, from "home", page null, title "t" gives
        // "home-null-t".
        String label = String.format(Locale.US, "%s-%s-%s", from, page, title);
        MobclickAgent.onEvent(context, EVENT_PROMO_CLICK, label);
    }

    public static void feedEvent_TimelineClick(Context context, String spName) {
        MobclickAgent.onEvent(context, EVENT_TIMELINE_CLICK, spName);
    }

    public static void feedEvent_CpuManufacturer(Context context, String manufacturer, String cpuName) {
        // The manufacturer and CPU name are joined with an underscore. A null on either side
        // becomes "null".
        String label = String.format(Locale.US, "%s_%s", manufacturer, cpuName);
        MobclickAgent.onEvent(context, EVENT_CPU_MANUFACTURER, label);
    }

    public static void feedEvent_FakeApk(Context context, String fakeSig) {
        MobclickAgent.onEvent(context, EVENT_FAKE_APK, fakeSig);
    }

    public static void feedEvent_AdUrl(Context context, String adUrl) {
        MobclickAgent.onEvent(context, EVENT_AD_URL, adUrl);
    }

    public static void feedEvent_VlcPlug(Context context, String file) {
        MobclickAgent.onEvent(context, EVENT_VLC_PLUG, file);
    }

    public static void feedEvent_GameDownStart(Context context, String name) {
        MobclickAgent.onEvent(context, EVENT_GAME_DOWN_START, name);
    }

    public static void feedEvent_GameDownFailed(Context context, String name) {
        MobclickAgent.onEvent(context, EVENT_GAME_DOWN_FAILED, name);
    }

    public static void feedEvent_GameDownCancel(Context context, String name) {
        MobclickAgent.onEvent(context, EVENT_GAME_DOWN_CANCEL, name);
    }

    public static void feedEvent_GameDownComplete(Context context, String name) {
        MobclickAgent.onEvent(context, EVENT_GAME_DOWN_COMPLETE, name);
    }

    public static void feedEvent_GameGetGift(Context context, String name) {
        MobclickAgent.onEvent(context, EVENT_GAME_GET_GIFT, name);
    }

    public static void feedEvent_GameInstall(Context context, String name) {
        MobclickAgent.onEvent(context, EVENT_GAME_INSTALL, name);
    }

    public static void feedEvent_GameOpen(Context context, String name) {
        MobclickAgent.onEvent(context, EVENT_GAME_OPEN, name);
    }

    public static void feedEvent_LoginStart(Context context) {
        MobclickAgent.onEvent(context, EVENT_LOGIN_START);
    }

    public static void feedEvent_LoginOK(Context context) {
        MobclickAgent.onEvent(context, EVENT_LOGIN_OK);
    }

    public static void feedEvent_LoginFailed(Context context, String from) {
        // The failure source also goes to logcat under the event id as tag, before it is sent as
        // the event label.
        Log.i(EVENT_LOGIN_FAILED, "failed :" + from);
        MobclickAgent.onEvent(context, EVENT_LOGIN_FAILED, from);
    }

    public static void feedEvent_HwId(Context context, String hwId) {
        MobclickAgent.onEvent(context, EVENT_HWID, hwId);
    }

    public static void feedEvent_HwIdFailed(Context context) {
        MobclickAgent.onEvent(context, EVENT_HWID_FAILED);
    }

    public static void feedEvent_NativeCrashed(Context context) {
        MobclickAgent.onEvent(context, EVENT_NATIVE_CRASHED);
    }

    public static void feedEvent_AudioFourCC(Context context, String fourcc) {
        MobclickAgent.onEvent(context, EVENT_AUDIO_FOURCC, fourcc);
    }

    public static void feedEvent_VideoFourCC(Context context, String fourcc) {
        MobclickAgent.onEvent(context, EVENT_VIDEO_FOURCC, fourcc);
    }

    /**
     * Runs an update check that lets the SDK pop up its own dialog. Clearing the listener matters
     * because forceCheckUpdate may have left one registered on the shared agent.
     */
    public static void autoCheckUpdate(Activity activity) {
        // The three settings below are static state on UmengUpdateAgent, so they must be applied
        // before update for this call to use them.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.update(activity);
    }

    /**
     * Runs a user-requested update check with auto-popup off. The result is then reported through
     * a one-shot listener that shows a dialog or a toast on the given activity.
     */
    public static void forceCheckUpdate(final Activity activity) {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // The listener unregisters itself on its first callback, so a later check does not
                // report through this activity again.
                UmengUpdateAgent.setUpdateListener(null);
                // 0: update available, 1: no update, 2: no wifi, 3: timeout
                switch (updateStatus) {
                case 0:
                    // Only status 0 passes the response on, and the dialog is built from it.
                    UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
                    break;
                case 1:
                    Toast.makeText(activity, activity.getString(R.string.update_no_update), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(activity, activity.getString(R.string.update_no_wifi), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Status values outside 0 to 3 match no case and show nothing.
                    Toast.makeText(activity, activity.getString(R.string.update_time_out), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        });
        // update is called last, after the listener is registered, so the callback above receives
        // this check's result.
        UmengUpdateAgent.update(activity);
    }
}
