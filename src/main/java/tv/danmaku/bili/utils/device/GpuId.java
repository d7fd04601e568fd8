package tv.danmaku.bili.utils.device;

import java.io.File;

import tv.danmaku.bili.utils.MiscHelper;

/**
 * The GPU as the Adreno kernel driver names it; other GPUs are generic.
 */
public class GpuId {
    private static final File ADRENO_MODEL = new File("/sys/class/kgsl/kgsl-3d0/gpu_model");

    public static class GenericGpuId {
    }

    public static class AdrenoGpuId extends GenericGpuId {
        private final int mChipId;

        AdrenoGpuId(int chipId) {
            mChipId = chipId;
        }

        /**
         * The model number, e.g. 305 for an Adreno 305.
         */
        public int getChipId() {
            return mChipId;
        }
    }

    public static GenericGpuId getMyGpuId() {
        if (ADRENO_MODEL.exists()) {
            String digits = MiscHelper.fileGetLine(ADRENO_MODEL).replaceAll("\\D", "");
            if (digits.length() > 0)
                return new AdrenoGpuId(Integer.parseInt(digits));
        }
        return new GenericGpuId();
    }
}
