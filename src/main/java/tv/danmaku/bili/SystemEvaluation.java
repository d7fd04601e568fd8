/*
 * Reports whether the device counts as low-profile, as CpuIdHelper judges its hardware.
 */
package tv.danmaku.bili;

public class SystemEvaluation {
    public static boolean isLowProfileDevice() {
        return CpuIdHelper.isLowProfileHardware();
    }
}
