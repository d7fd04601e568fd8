package tv.danmaku.bili;

import tv.danmaku.bili.utils.device.CpuId;

public class CpuIdHelper {
    /**
     * A single core, or an ARM CPU without NEON.
     */
    public static boolean isLowProfileHardware() {
        if (CpuId.GenericCpuId.getCoreCount() < 2)
            return true;
        return CpuId.getMyCpuArch() == CpuId.ARCH.ARM && !CpuId.getCpuInfoField("Features").contains("neon");
    }
}
