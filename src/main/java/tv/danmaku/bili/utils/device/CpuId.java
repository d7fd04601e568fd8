/*
 * Tells the CPU architecture from the device's preferred ABI. On 32-bit ARM only, it reads the
 * implementer and part ids from /proc/cpuinfo through getCpuInfoField and parses them with
 * Integer.decode. Other architectures get a GenericCpuId, which only reports the core count. SocId
 * reuses getCpuInfoField for the "Hardware" line.
 */
package tv.danmaku.bili.utils.device;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * The CPU as /proc/cpuinfo and the ABI list describe it.
 */
public class CpuId {
    public enum ARCH {
        ARM, ARM64, X86, Unknown
    }

    public static class GenericCpuId {
        public static int getCoreCount() {
            return Runtime.getRuntime().availableProcessors();
        }
    }

    public static class ArmCpuId extends GenericCpuId {
        private final int mImplementer;
        private final int mPart;

        ArmCpuId(int implementer, int part) {
            mImplementer = implementer;
            mPart = part;
        }

        public int getImplementer() {
            return mImplementer;
        }

        public int getPart() {
            return mPart;
        }
    }

    public static ARCH getMyCpuArch() {
        // The first entry is the preferred ABI; an empty list gives Unknown. "x86_64" also matches
        // x86 below.
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        if (abi.startsWith("arm64"))
            return ARCH.ARM64;
        if (abi.startsWith("armeabi"))
            return ARCH.ARM;
        if (abi.startsWith("x86"))
            return ARCH.X86;
        return ARCH.Unknown;
    }

    /**
     * An ArmCpuId on ARM, whose ids are 0 when /proc/cpuinfo does not give them.
     */
    public static GenericCpuId getMyCpuId() {
        // ARM64 and x86 also get the generic id; only 32-bit ARM carries implementer and part.
        if (getMyCpuArch() != ARCH.ARM)
            return new GenericCpuId();
        // Example: "CPU implementer : 0x41" decodes to 65; a missing line gives "" and then 0.
        return new ArmCpuId(parseInt(getCpuInfoField("CPU implementer")), parseInt(getCpuInfoField("CPU part")));
    }

    /**
     * The value of the first line of /proc/cpuinfo with the given name, or "".
     */
    public static String getCpuInfoField(String name) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines without a name. The comparison trims and ignores case, and
                // the first match wins, so on multi-core listings the first core's value is
                // returned.
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
                    return line.substring(colon + 1).trim();
            }
        } catch (IOException e) {
            // no cpuinfo
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return "";
    }

    private static int parseInt(String value) {
        try {
            // Lowercasing lets "0X41" decode as hex; decode also accepts decimal, "#" hex and
            // leading-zero octal, while "" or junk gives 0.
            return Integer.decode(value.toLowerCase(Locale.US));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
