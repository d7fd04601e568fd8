/*
 * Scores the candidate decoders (a system hardware one, three v2 hardware tiers and software) as
 * integers from SoC, CPU and GPU info, the manufacturer and the ROM. guessMyDecoderRank gathers
 * the probes into a DeviceSpec, sets base scores, scales them for high-rank devices and then
 * zeroes tiers for specific vendors, manufacturers and ROMs. The result is computed once and
 * cached, and getMyDecoderRank hands out copies. Each DecoderRank also carries the shared
 * DeviceQuirks instance.
 */
package tv.danmaku.bili.utils.device;

import android.content.Context;
import android.os.Build;

import tv.danmaku.bili.annotations.blbundle.BLBundleIntField;
import tv.danmaku.bili.annotations.blbundle.BLBundleObject;
import tv.danmaku.bili.annotations.blbundle.BLBundleObjectField;
import tv.danmaku.bili.annotations.blbundle.BLBundleStringField;
import tv.danmaku.bili.utils.MiscHelper;

public class DeviceRankHelper {
    private static DecoderRank sMyDecoderRank = null;

    private static boolean isTvBox(DeviceSpec spec) {
        // Amlogic is the only vendor treated this way; it takes the fixed system-hardware-only
        // scores in guessMyDecoderRank.
        return spec.socVendor == SocId.VENDOR.Amlogic;
    }

    private static boolean isHighRankDevice(DeviceSpec spec) {
        // x86 and ARM64 always count as high rank, while any architecture other than ARM, x86 or
        // ARM64 never does.
        if (spec.cpuArch == CpuId.ARCH.X86 || spec.cpuArch == CpuId.ARCH.ARM64) {
            return true;
        } else if (spec.cpuArch == CpuId.ARCH.ARM) {
            // Assumes getMyCpuId returns an ArmCpuId whenever the architecture is ARM.
            CpuId.ArmCpuId armCpuId = (CpuId.ArmCpuId) spec.cpuId;
            if (armCpuId.getImplementer() == 0x51 && spec.gpuId instanceof GpuId.AdrenoGpuId) {
                GpuId.AdrenoGpuId adrenoGpuId = (GpuId.AdrenoGpuId) spec.gpuId;
                if (adrenoGpuId.getChipId() >= 0x131) { // 305
                    return true;
                }
            }
            // Besides the Adreno check, an ARM device counts as high rank if it is a Samsung other
            // than Exynos_3110, an nVidia with at least four cores, or has more than four cores
            // from any vendor.
            if ((spec.socVendor == SocId.VENDOR.Samsung && spec.socClass != SocId.CLASS.Exynos_3110) ||
                    (spec.socVendor == SocId.VENDOR.nVidia && spec.nCpu >= 4) ||
                    spec.nCpu > 4) {
                return true;
            }
        }
        return false;
    }

    private static DecoderRank guessMyDecoderRank(Context context) {
        DecoderRank result = new DecoderRank(context);
        int os = Build.VERSION.SDK_INT;

        // preload
        DeviceSpec spec = new DeviceSpec();
        spec.socVendor = SocId.getMySocVendor();
        spec.socClass = SocId.getMySocClass();
        spec.cpuArch = CpuId.getMyCpuArch();
        spec.cpuId = CpuId.getMyCpuId();
        spec.nCpu = CpuId.GenericCpuId.getCoreCount();
        spec.gpuId = GpuId.getMyGpuId();
        String man = Build.MANUFACTURER;

        if (isTvBox(spec)) {
            // A TV box gets only the system hardware decoder; every other score is 0.
            result.sysHW = 250;
            result.v2HW = 0;
            result.v2HWplus = 0;
            result.v2HWplusplus = 0;
            result.SW = 0;
        } else {
            if (os >= 9)             // Android 2.3
                result.v2HW = 50;
            if (os >= 16) {          // Android 4.1
                result.v2HWplus      = 60;
                result.v2HWplusplus  = 70;
            }

            // SW
            result.SW = 25;
            if (spec.cpuArch == CpuId.ARCH.X86) {
                result.SW += spec.nCpu * 75;
            } else if (spec.cpuArch == CpuId.ARCH.ARM) {
                if (spec.nCpu >= 2)
                    result.SW += (spec.nCpu - 1) * 50;
            } else if (spec.cpuArch == CpuId.ARCH.ARM64) {
                result.SW += spec.nCpu * 50;
            }

            // additional points for high grade devices
            result.sysHW = 75;
            if (isHighRankDevice(spec)) {
                // Example with API 16 and 4-core ARM64: SW=225, sysHW=300,
                // v2HW=min(225,200)-50=150, v2HWplus=240, v2HWplusplus=280. Below API 9, v2HW
                // starts at 0 and ends at -50.
                result.sysHW = result.sysHW * spec.nCpu;
                result.v2HW = result.v2HW * spec.nCpu;
                result.v2HW = MiscHelper.min(result.SW, result.v2HW) - 50;
                result.v2HWplus = result.v2HWplus * spec.nCpu;
                result.v2HWplusplus = result.v2HWplusplus * spec.nCpu;
                // For the listed manufacturers (samsung among them), sysHW becomes 50 above the
                // best of all five scores (350 in the example). For everyone else, v2HWplusplus
                // becomes 50 above the four hardware scores, ignoring SW (also 350).
                if (man != null
                        && ("".compareToIgnoreCase(man) == 0
                        || "samsung".compareToIgnoreCase(man) == 0
                        || "".compareToIgnoreCase(man) == 0)) {
                    result.sysHW = MiscHelper.max(result.sysHW, result.v2HW, result.v2HWplus, result.v2HWplusplus, result.SW) + 50;
                } else {
                    result.v2HWplusplus = MiscHelper.max(result.sysHW, result.v2HW, result.v2HWplus, result.v2HWplusplus) + 50;
                }
            }
            // These overrides run after the high-rank scaling, so they win over it. This
            // manufacturer loses every v2 tier and gets sysHW 50 above max(sysHW, SW).
            if (man != null && "".compareToIgnoreCase(man) == 0) {
                result.v2HW = 0;
                result.v2HWplus = 0;
                result.v2HWplusplus = 0;
                result.sysHW = MiscHelper.max(result.sysHW, result.SW) + 50;
            }
            if (spec.socVendor == SocId.VENDOR.MediaTek) {
                result.v2HW = 0;
                result.v2HWplus = 0;
                result.v2HWplusplus = 0;
            }
            // Sharp keeps v2HWplusplus and loses only the two lower v2 tiers.
            if (man != null && "sharp".compareToIgnoreCase(man) == 0) {
                result.v2HW = 0;
                result.v2HWplus = 0;
            }
            if (MiscHelper.isCyanogenMod()) {
                result.v2HW = 0;
                result.v2HWplus = 0;
                result.v2HWplusplus = 0;
            }
        }
        return result;
    }

    public static DecoderRank getMyDecoderRank(Context context) {
        // The lock covers only the lazy computation. Every caller then gets its own clone, so it
        // can edit the fields without changing the cached ranking.
        synchronized (DeviceRankHelper.class) {
            if (sMyDecoderRank == null) {
                sMyDecoderRank = guessMyDecoderRank(context);
            }
        }
        DecoderRank result = sMyDecoderRank.clone();
        return result;
    }

    /**
     * Holds the probe results so the helper predicates take a single argument.
     */
    private static class DeviceSpec {
        SocId.VENDOR socVendor;
        SocId.CLASS socClass;
        CpuId.ARCH cpuArch;
        CpuId.GenericCpuId cpuId;
        GpuId.GenericGpuId gpuId;
        int nCpu;
    }

    public static class DecoderRank extends BLBundleObject {
        @BLBundleIntField(name = "syshw")
        public int sysHW;

        @BLBundleIntField(name = "")
        public int v2HW;

        @BLBundleIntField(name = "")
        public int v2HWplus;

        @BLBundleIntField(name = "")
        public int v2HWplusplus;

        @BLBundleIntField(name = "sw")
        public int SW;

        @BLBundleStringField(name = "codec_mode")
        public String codecMode;

        @BLBundleObjectField(name = "device_quirks")
        public DeviceQuirks deviceQuirks;

        private Context mContext;

        /**
         * Because default shares the case 0 branch, any unlisted value, including a negative one,
         * yields "auto".
         */
        public static String getCodecModeName(int codecModeInt) {
            String mode = "auto";
            switch (codecModeInt) {
                default:
                case 0:
                    mode = "auto";
                    break;
                case 1:
                    mode = "";
                    break;
                case 2:
                    mode = "";
                    break;
                case 3:
                    mode = "";
                    break;
                case 4:
                    mode = "unknown";
                    break;
            }
            return mode;
        }

        /**
         * Score fields start at 0. The shared DeviceQuirks is created on first use with this
         * Context.
         */
        public DecoderRank(Context context) {
            mContext = context;
            deviceQuirks = DeviceQuirks.getMyDeviceQuirks(context);
        }

        @Override
        public DecoderRank clone() {
            // The new object reuses the same DeviceQuirks reference; only the five score fields
            // and the Context are copied over.
            DecoderRank result = new DecoderRank(mContext);
            result.sysHW = this.sysHW;
            result.v2HW = this.v2HW;
            result.v2HWplus = this.v2HWplus;
            result.v2HWplusplus = this.v2HWplusplus;
            result.SW = this.SW;
            result.mContext = this.mContext;
            result.deviceQuirks = this.deviceQuirks;
            return result;
        }
    }
}
