/*
 * Names the SoC vendor by matching one lowercase string built from the cpuinfo "Hardware" value,
 * Build.HARDWARE and Build.BOARD against vendor patterns in a fixed order. The first matching
 * pattern wins, so a string holding both "msm" and "mt65" reports Qualcomm.
 */
package tv.danmaku.bili.utils.device;

import android.os.Build;

import java.util.Locale;

/**
 * The SoC, told by the hardware names that the kernel and the build give.
 */
public class SocId {
    public enum VENDOR {
        Qualcomm, Samsung, nVidia, TI, MediaTek, Hisilicon, RockChips, Allwinner, Amlogic, Unknown
    }

    public enum CLASS {
        Exynos_3110, Unknown
    }

    private static String getHardwareNames() {
        // Lowercased with Locale.US so the lowercase patterns match; a missing cpuinfo field
        // leaves a leading space.
        return (CpuId.getCpuInfoField("Hardware") + " " + Build.HARDWARE + " " + Build.BOARD).toLowerCase(Locale.US);
    }

    public static VENDOR getMySocVendor() {
        String hw = getHardwareNames();
        // matches needs the whole string, hence the surrounding ".*"; for example "mt6589" falls
        // through to MediaTek.
        if (hw.matches(".*(qcom|msm|apq|qualcomm).*"))
            return VENDOR.Qualcomm;
        if (hw.matches(".*(exynos|smdk|s5p).*"))
            return VENDOR.Samsung;
        if (hw.contains("tegra"))
            return VENDOR.nVidia;
        if (hw.contains("omap"))
            return VENDOR.TI;
        if (hw.matches(".*(mt65|mt66|mt67|mt81|mediatek).*"))
            return VENDOR.MediaTek;
        if (hw.matches(".*(hi3|hi6|k3v|kirin).*"))
            return VENDOR.Hisilicon;
        if (hw.matches(".*(rk29|rk30|rk31|rk32|rockchip).*"))
            return VENDOR.RockChips;
        // \d matches names such as "sun7i".
        if (hw.matches(".*(sun\\di|allwinner).*"))
            return VENDOR.Allwinner;
        if (hw.matches(".*(amlogic|meson).*"))
            return VENDOR.Amlogic;
        return VENDOR.Unknown;
    }

    public static CLASS getMySocClass() {
        // Only one class is told apart; every other SoC is Unknown.
        return getHardwareNames().matches(".*(s5pc110|exynos3110).*") ? CLASS.Exynos_3110 : CLASS.Unknown;
    }
}
