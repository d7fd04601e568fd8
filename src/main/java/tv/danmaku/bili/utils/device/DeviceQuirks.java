/*
 * Works out which video decoding paths this device should use, plus a score, and builds that
 * result once per process. The constructor first sets defaults from native library probes and the
 * SDK level. It then asks a Lua hook, keyed by a device string, for overrides, and if none apply
 * it adjusts the values by SoC vendor, CPU and GPU. getMyDeviceQuirks caches the single instance.
 * Each public field carries a bundle annotation giving its name and default.
 */
package tv.danmaku.bili.utils.device;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.bili.annotations.blbundle.BLBundleBoolField;
import tv.danmaku.bili.annotations.blbundle.BLBundleIntField;
import tv.danmaku.bili.annotations.blbundle.BLBundleObject;
import tv.danmaku.bili.utils.LuaHelper;
import tv.danmaku.bili.utils.MiscHelper;
import org.apache.http.util.TextUtils;

public class DeviceQuirks extends BLBundleObject {
    /**
     * Set once by the static block. Every native probe below is guarded by "sNativeLoaded &&", so
     * when the library failed to load the native methods are never called and the flag simply
     * reads false.
     */
    private static boolean sNativeLoaded;

    static {
        try {
            System.loadLibrary("bili");
            sNativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            sNativeLoaded = false;
        }
    }

    @BLBundleBoolField(defValue = false, name = "hw_lavf")
    public boolean HW_LAVF;
    @BLBundleBoolField(defValue = false, name = "hw_mc")
    public boolean HW_MC;
    @BLBundleBoolField(defValue = false, name = "hw_omxil")
    public boolean HW_OMXIL;
    @BLBundleBoolField(defValue = false, name = "sw_hq")
    public boolean SW_HQ;

    @BLBundleIntField(defValue = 0, name = "score")
    public int SCORE;

    private static String makeDeviceKey() {
        String key;
        // The brand is passed as a format argument only when it is non-empty and differs from the
        // manufacturer; otherwise only manufacturer, model and board are used.
        if (TextUtils.isEmpty(Build.BRAND) || Build.BRAND.equals(Build.MANUFACTURER)) {
            key = String.format("", Build.MANUFACTURER, Build.MODEL, Build.BOARD);
        } else {
            key = String.format("", Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.BOARD);
        }
        return key;
    }

    protected DeviceQuirks(Context context) {
        HW_LAVF = sNativeLoaded && hasFlvExtractor();
        // A second native probe is tried only when the first one failed and the ROM is neither
        // CyanogenMod nor MIUI.
        if (!HW_LAVF && !MiscHelper.isCyanogenMod() && !MiscHelper.isMIUI())
            HW_LAVF = sNativeLoaded && hasAVFormat();
        // HW_MC starts true from API 16 on, and HW_OMXIL only for API 9 to 15, so at most one of
        // the two is true by default.
        HW_MC = Build.VERSION.SDK_INT >= 16;
        HW_OMXIL = Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT < 16;
        SW_HQ = false;
        SCORE = 100;

        String key = makeDeviceKey();

        // let the lua script override the quirks for this device
        try {
            LuaHelper.LuaValue ret = LuaHelper.runMiscLuaApi(context, "override_device_quirks", key);
            // Only a string result is parsed. A non-string result, a JSONException or a
            // LuaException all fall through to the SoC heuristics below with the defaults kept.
            if (ret.isStringValue()) {
                final String json = ret.toString();
                try {
                    JSONObject jobject = new JSONObject(json);
                    // Each field is replaced only when its guard read passes. SCORE changes only
                    // for a positive integer, so a zero or missing value keeps 100.
                    if (jobject.optBoolean("")) {
                        HW_LAVF = jobject.optBoolean("");
                    }
                    if (jobject.optBoolean("")) {
                        HW_MC = jobject.optBoolean("");
                    }
                    if (jobject.optBoolean("")) {
                        HW_OMXIL = jobject.optBoolean("");
                    }
                    if (jobject.optBoolean("")) {
                        SW_HQ = jobject.optBoolean("");
                    }
                    if (jobject.optInt("") > 0) {
                        SCORE = jobject.optInt("");
                    }
                    // Once the JSON parses, the heuristics are skipped entirely, even if no field
                    // was overridden.
                    return;
                } catch (JSONException e) {
                }
            }
        } catch (LuaHelper.LuaException e) {
        }

        SocId.VENDOR socVendor = SocId.getMySocVendor();
        SocId.CLASS socClass = SocId.getMySocClass();
        CpuId.GenericCpuId cpuId = CpuId.getMyCpuId();
        int nCpu = CpuId.GenericCpuId.getCoreCount();
        GpuId.GenericGpuId gpuId = GpuId.getMyGpuId();

        // The branches are tried in order and at most one applies. Vendors not listed keep the
        // defaults, including SCORE 100 and SW_HQ false.
        if (socVendor == SocId.VENDOR.Qualcomm && gpuId instanceof GpuId.AdrenoGpuId && ((GpuId.AdrenoGpuId) gpuId).getChipId() >= 0x140) {
            SW_HQ = true;
            SCORE = 200;
        } else if (socVendor == SocId.VENDOR.TI && cpuId instanceof CpuId.ArmCpuId) {
            CpuId.ArmCpuId armCpuId = (CpuId.ArmCpuId) cpuId;
            // A TI device with an ARM CPU is upgraded only with at least two cores and this exact
            // part number; otherwise the defaults stand.
            if (nCpu >= 2 && armCpuId.getPart() == 0xc09) {
                SW_HQ = true;
                SCORE = 200;
            }
        } else if (socVendor == SocId.VENDOR.nVidia && nCpu >= 4) {
            SW_HQ = true;
            SCORE = 200;
        } else if (socVendor == SocId.VENDOR.Samsung) {
            // Samsung always loses both hardware paths, but only devices whose class is not
            // Exynos_3110 gain SW_HQ and score 200.
            if (socClass != SocId.CLASS.Exynos_3110) {
                SW_HQ = true;
                SCORE = 200;
            }
            HW_MC = false;
            HW_OMXIL = false;
        } else if (socVendor == SocId.VENDOR.Hisilicon) {
            HW_MC = false;
            HW_OMXIL = false;
            SW_HQ = true;
            SCORE = 200;
        } else if (socVendor == SocId.VENDOR.MediaTek || socVendor == SocId.VENDOR.RockChips ||
                   socVendor == SocId.VENDOR.Allwinner) {
            HW_MC = false;
            HW_OMXIL = false;
            // SW_HQ needs more than four cores: 4 cores gives false, 8 gives true.
            SW_HQ = nCpu > 4;
            SCORE = 200;
        } else if (socVendor == SocId.VENDOR.Amlogic) {
            // Amlogic forces HW_LAVF on, even when the native probes returned false.
            HW_LAVF = true;
            HW_MC = false;
            HW_OMXIL = false;
            SW_HQ = false;
            SCORE = 200;
        }
    }

    private static DeviceQuirks sInstance = null;

    /**
     * Synchronized lazy singleton. Only the Context from the first call is used, and later callers
     * get the same object whatever Context they pass.
     */
    public static synchronized DeviceQuirks getMyDeviceQuirks(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceQuirks(context);
        }
        return sInstance;
    }

    private static native boolean hasFlvExtractor();
    private static native boolean hasAVFormat();
}
