/*
 * Builds a plain-text report of the device's media codecs, grouped by MIME type.
 * getParsedCodecListInfo() walks MediaCodecList, wraps each codec/type pair in a CodecInfo and
 * files it into a case-insensitive TreeMap of CodecInfoGroup keyed by type, where each codec is
 * sorted as encoder, software decoder or hardware decoder. The private overload prints the AVC
 * group first and the rest in type-name order, listing only hardware decoders. Only AVC decoders
 * carry details: their highest level per profile and their color formats, each turned into text
 * through SparseArray lookup tables with fallbacks for unknown values.
 */
package tv.danmaku.bili.utils;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import tv.danmaku.android.BuildHelper;
import tv.danmaku.android.util.DebugLog;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaCodecListHelper {
    /**
     * Lower-case name prefix that marks a decoder as software in addCodec; it is compared against
     * the codec name lowered with Locale.US, so a name starting "OMX.Google." also matches.
     */
    private static final String OMX_GOOGLE_ = "omx.google.";

    /**
     * Extra color format ids that CodecCapabilities does not define; they are keys in
     * sColorFormatMap so these values print with a name rather than the COLOR_FormatUnknown_0x
     * fallback.
     */
    public static final int EX_OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka = 0x7fa30c03;
    public static final int EX_OMX_SEC_COLOR_FormatNV12LPhysicalAddress = 0x7f000002;
    public static final int EX_OMX_SEC_COLOR_FormatNV12LVirtualAddress = 0x7f000003;
    public static final int EX_OMX_SEC_COLOR_FormatNV12TPhysicalAddress = 0x7f000001;
    public static final int EX_OMX_SEC_COLOR_FormatNV12Tiled = 0x7fc00002;

    public static String getParsedCodecListInfo() {
        // The MediaCodecList calls below need API 16, so older releases get a fixed message
        // instead of touching them.
        if (!BuildHelper.isApi16_JellyBeanOrLater()) {
            return "Not supported until android 4.1 (JellyBean)";
        }

        int numCodecs = MediaCodecList.getCodecCount();
        // Zero codecs yields "N/A" rather than an empty report.
        if (!(numCodecs > 0)) {
            return "N/A";
        }

        // Case-insensitive ordering puts "video/AVC" and "video/avc" in one group and fixes the
        // order of the non-AVC sections in the report.
        TreeMap<String, CodecInfoGroup> codecGroups = new TreeMap<String, CodecInfoGroup>(String.CASE_INSENSITIVE_ORDER);

        for (int i = 0; i < numCodecs; ++i) {
            MediaCodecInfo mediaCodec = MediaCodecList.getCodecInfoAt(i);
            // Any null info, empty name or null type array aborts the whole scan and returns null,
            // discarding groups already collected, so callers must handle a null result.
            if (mediaCodec == null) {
                return null;
            }
            String codecName = mediaCodec.getName();
            if (TextUtils.isEmpty(codecName)) {
                return null;
            }
            String[] codecTypes = mediaCodec.getSupportedTypes();
            if (codecTypes == null) {
                return null;
            }
            // A codec that supports several types is added to each type's group with its own
            // CodecInfo; empty type strings are skipped.
            for (String codecType : codecTypes) {
                if (TextUtils.isEmpty(codecType)) {
                    continue;
                }
                CodecInfoGroup codecGroup = codecGroups.get(codecType);
                if (codecGroup == null) {
                    codecGroup = new CodecInfoGroup(codecType);
                    codecGroups.put(codecType, codecGroup);
                }
                // Logs every name/type pair at error level with an empty tag, whether or not it
                // later appears in the report.
                DebugLog.efmt("", "%s %s", codecName, codecType);
                CodecInfo codecInfo = new CodecInfo(codecName, codecType, mediaCodec);
                codecGroup.addCodec(codecInfo, mediaCodec.isEncoder());
            }
        }

        return getParsedCodecListInfo(codecGroups);
    }

    /**
     * One bucket per MIME type; retrieveCodecInfo prints a group only from its mHWCodecs list.
     */
    private static class CodecInfoGroup {
        public String mType;
        public ArrayList<CodecInfo> mHWCodecs;
        public ArrayList<CodecInfo> mSWCodecs;
        public ArrayList<CodecInfo> mEncoders;

        public CodecInfoGroup(String type) {
            mHWCodecs = new ArrayList<CodecInfo>();
            mSWCodecs = new ArrayList<CodecInfo>();
            mEncoders = new ArrayList<CodecInfo>();
            mType = type;
        }

        /**
         * Encoder status is checked before the name, so an encoder whose name starts with
         * OMX_GOOGLE_ still goes to mEncoders; a decoder with that prefix is software, and every
         * other decoder counts as hardware.
         */
        public void addCodec(CodecInfo codecInfo, boolean isEncoder) {
            String codecName = codecInfo.mName;
            // Locale.US keeps the lowering independent of the device locale, so 'I' always becomes
            // 'i' when matching the prefix.
            String codecName_lc = codecName.toLowerCase(Locale.US);
            if (isEncoder) {
                mEncoders.add(codecInfo);
            } else if (codecName_lc.startsWith(OMX_GOOGLE_)) {
                mSWCodecs.add(codecInfo);
            } else {
                mHWCodecs.add(codecInfo);
            }
        }
    }

    /**
     * One codec's entry for one MIME type. Only AVC decoders get a CodecType other than Others and
     * have profile levels and color formats captured; for every other codec both string getters
     * return null and the collections stay empty.
     */
    private static class CodecInfo {
        private static final String TYPE_AVC = "video/avc";

        public String mName;
        public String mType;
        /**
         * Maps each profile constant to the CodecProfileLevel with the highest level seen for it;
         * the TreeMap makes the printed order ascending by profile value.
         */
        public TreeMap<Integer, CodecProfileLevel> mHighestProfileLevels
                = new TreeMap<Integer, CodecProfileLevel>();
        /**
         * Color formats in the order the capabilities report them, duplicates kept.
         */
        public ArrayList<Integer> mColorFormats = new ArrayList<Integer>();

        public CodecType mCodecType = CodecType.Others;

        public enum CodecType {
            AvcDecoder,
            Others,
        }

        public CodecInfo(String name, String type, MediaCodecInfo mediaCodec) {
            mName = name;
            mType = type;

            // The type match ignores case, in line with the case-insensitive grouping; AVC
            // encoders stay Others and get no details.
            if (mType.equalsIgnoreCase(TYPE_AVC) && !mediaCodec.isEncoder()) {
                mCodecType = CodecType.AvcDecoder;

                if(mediaCodec != null) {
                    // Any Throwable while querying capabilities is logged and swallowed, leaving
                    // the entry with whatever was stored before it, so one failing codec does not
                    // stop the scan.
                    try {
                        CodecCapabilities caps = mediaCodec.getCapabilitiesForType(type);
                        if (caps != null) {
                            // keep only the highest level reported for each profile
                            if (caps.profileLevels != null) {
                                for (CodecProfileLevel profileLevel : caps.profileLevels) {
                                    CodecProfileLevel currentPL = mHighestProfileLevels.get(profileLevel.profile);
                                    // Example: reports (High, 3.1), (High, 4.1), (High, 4) keep
                                    // (High, 4.1): the first fills the empty slot, the second is
                                    // larger, the third is not. The comparison uses the raw level
                                    // constants, which rise with the level.
                                    if (currentPL == null || profileLevel.level > currentPL.level) {
                                        mHighestProfileLevels.put(profileLevel.profile, profileLevel);
                                    }
                                }
                            }

                            if (caps.colorFormats != null) {
                                for (int colorFormat : caps.colorFormats) {
                                    mColorFormats.add(colorFormat);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        DebugLog.printStackTrace(e);
                    }
                }
            }
        }

        /**
         * Returns null for non-AVC codecs so retrieveCodecInfo omits the section and its "--"
         * separator; an AVC decoder with no profile data returns an empty array, which still
         * prints the separator.
         */
        public final String[] getProfileLevelStrings() {
            String[] outs = null;
            switch (mCodecType) {
            case AvcDecoder:
                outs = getAvcProfileLevelStrings();
                break;
            case Others:
            default:
                break;
            }
            return outs;
        }

        private final String[] getAvcProfileLevelStrings() {
            // One string per stored profile, in ascending profile order, e.g. "high profile level
            // 4.1".
            ArrayList<String> results = new ArrayList<String>(mHighestProfileLevels.size());
            for (CodecProfileLevel profileLevel : mHighestProfileLevels.values()) {
                String strProfile = getAvcProfileString(profileLevel.profile);
                String strLevel = getAvcLevelString(profileLevel.level);
                String strPL = String.format(Locale.US,"%s profile level %s", strProfile, strLevel);
                results.add(strPL);
            }

            return results.toArray(new String[results.size()]);
        }

        /**
         * Instance initializer blocks in anonymous SparseArray subclasses fill these static tables
         * once when the class is initialized.
         */
        private static SparseArray<String> sAvcProfileMap
                = new SparseArray<String>(){
            {
                put(MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline, "baseline");
                put(MediaCodecInfo.CodecProfileLevel.AVCProfileMain, "main");
                put(MediaCodecInfo.CodecProfileLevel.AVCProfileExtended, "extended");
                put(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, "high");
                put(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10, "high 10");
                put(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422, "high 422");
                put(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444, "high 444");
            }
        };

        /**
         * Profiles missing from the table still get a line, e.g. "internal profile level 4".
         */
        private static String getAvcProfileString(int value) {
            String result = sAvcProfileMap.get(value);
            if (result == null) {
                result = "internal";
            }
            return result;
        }

        private static SparseArray<String> sAvcLevelMap = new SparseArray<String>(){
            {
                put(CodecProfileLevel.AVCLevel1, "1");
                put(CodecProfileLevel.AVCLevel1b, "1b");
                put(CodecProfileLevel.AVCLevel11, "1.1");
                put(CodecProfileLevel.AVCLevel12, "1.2");
                put(CodecProfileLevel.AVCLevel13, "1.3");
                put(CodecProfileLevel.AVCLevel2, "2");
                put(CodecProfileLevel.AVCLevel21, "2.1");
                put(CodecProfileLevel.AVCLevel22, "2.2");
                put(CodecProfileLevel.AVCLevel3, "3");
                put(CodecProfileLevel.AVCLevel31, "3.1");
                put(CodecProfileLevel.AVCLevel32, "3.2");
                put(CodecProfileLevel.AVCLevel4, "4");
                put(CodecProfileLevel.AVCLevel41, "4.1");
                put(CodecProfileLevel.AVCLevel42, "4.2");
                put(CodecProfileLevel.AVCLevel5, "5");
                put(CodecProfileLevel.AVCLevel51, "5.1");
            }
        };

        /**
         * Unknown level constants print "N/A" in place of a number, e.g. "high profile level N/A".
         */
        private static String getAvcLevelString(int value) {
            String result = sAvcLevelMap.get(value);
            if (result == null) {
                result = "N/A";
            }
            return result;
        }

        /**
         * Same null-for-non-AVC contract as getProfileLevelStrings, so the color section appears
         * only for AVC decoders.
         */
        public final String[] getColorFormatStrings() {
            String[] outs = null;
            switch (mCodecType) {
            case AvcDecoder:
                outs = getAvcColorFormatStrings();
                break;
            case Others:
            default:
                break;
            }
            return outs;
        }

        private final String[] getAvcColorFormatStrings() {
            ArrayList<String> results = new ArrayList<String>(mColorFormats.size());

            // Every stored format becomes one line, duplicates included; ids not in the table use
            // the hex fallback.
            for (int colorFormat : mColorFormats) {
                String strColorFormat = getColorFormatString(colorFormat);
                results.add(strColorFormat);
            }

            return results.toArray(new String[results.size()]);
        }

        private static SparseArray<String> sColorFormatMap
                = new SparseArray<String>(){
            {
                put(CodecCapabilities.COLOR_Format12bitRGB444, "12bitRGB444");
                put(CodecCapabilities.COLOR_Format16bitARGB1555, "16bitARGB1555");
                put(CodecCapabilities.COLOR_Format16bitARGB4444, "16bitARGB4444");
                put(CodecCapabilities.COLOR_Format16bitBGR565, "16bitBGR565");
                put(CodecCapabilities.COLOR_Format16bitRGB565, "16bitRGB565");
                put(CodecCapabilities.COLOR_Format18BitBGR666, "18BitBGR666");
                put(CodecCapabilities.COLOR_Format18bitARGB1665, "18bitARGB1665");
                put(CodecCapabilities.COLOR_Format18bitRGB666, "18bitRGB666");
                put(CodecCapabilities.COLOR_Format19bitARGB1666, "19bitARGB1666");
                put(CodecCapabilities.COLOR_Format24BitABGR6666, "24BitABGR6666");
                put(CodecCapabilities.COLOR_Format24BitARGB6666, "24BitARGB6666");
                put(CodecCapabilities.COLOR_Format24bitARGB1887, "24bitARGB1887");
                put(CodecCapabilities.COLOR_Format24bitARGB1887, "24bitARGB1887");
                put(CodecCapabilities.COLOR_Format24bitBGR888, "24bitBGR888");
                put(CodecCapabilities.COLOR_Format24bitRGB888, "24bitRGB888");
                put(CodecCapabilities.COLOR_Format25bitARGB1888, "25bitARGB1888");
                put(CodecCapabilities.COLOR_Format32bitARGB8888, "32bitARGB8888");
                put(CodecCapabilities.COLOR_Format32bitBGRA8888, "32bitBGRA8888");
                put(CodecCapabilities.COLOR_Format8bitRGB332, "8bitRGB332");
                put(CodecCapabilities.COLOR_FormatCbYCrY, "CbYCrY");
                put(CodecCapabilities.COLOR_FormatCrYCbY, "CrYCbY");
                put(CodecCapabilities.COLOR_FormatL16, "L16");
                put(CodecCapabilities.COLOR_FormatL2, "L2");
                put(CodecCapabilities.COLOR_FormatL24, "L24");
                put(CodecCapabilities.COLOR_FormatL32, "L32");
                put(CodecCapabilities.COLOR_FormatL4, "L4");
                put(CodecCapabilities.COLOR_FormatL8, "L8");
                put(CodecCapabilities.COLOR_FormatMonochrome, "Monochrome");
                put(CodecCapabilities.COLOR_FormatRawBayer10bit, "RawBayer10bit");
                put(CodecCapabilities.COLOR_FormatRawBayer8bit, "RawBayer8bit");
                put(CodecCapabilities.COLOR_FormatRawBayer8bitcompressed, "RawBayer8bitcompressed");
                put(CodecCapabilities.COLOR_FormatYCbYCr, "YCbYCr");
                put(CodecCapabilities.COLOR_FormatYCrYCb, "YCrYCb");
                put(CodecCapabilities.COLOR_FormatYUV411PackedPlanar, "YUV411PackedPlanar");
                put(CodecCapabilities.COLOR_FormatYUV411Planar, "YUV411Planar");
                put(CodecCapabilities.COLOR_FormatYUV420PackedPlanar, "YUV420PackedPlanar");
                put(CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar, "YUV420PackedSemiPlanar");
                put(CodecCapabilities.COLOR_FormatYUV420Planar, "YUV420Planar");
                put(CodecCapabilities.COLOR_FormatYUV420SemiPlanar, "YUV420SemiPlanar");
                put(CodecCapabilities.COLOR_FormatYUV422PackedPlanar, "YUV422PackedPlanar");
                put(CodecCapabilities.COLOR_FormatYUV422PackedSemiPlanar, "YUV422PackedSemiPlanar");
                put(CodecCapabilities.COLOR_FormatYUV422Planar, "YUV422Planar");
                put(CodecCapabilities.COLOR_FormatYUV422SemiPlanar, "YUV422SemiPlanar");
                put(CodecCapabilities.COLOR_FormatYUV444Interleaved, "YUV444Interleaved");
                put(CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar, "QCOM_YUV420SemiPlanar");
                put(CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar, "TI_YUV420PackedSemiPlanar");

                // vendor extension formats
                put(EX_OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka, "EX_QCOM_YUV420PackedSemiPlanar");
                put(EX_OMX_SEC_COLOR_FormatNV12TPhysicalAddress, "EX_SEC_FormatNV12TPhysicalAddress");
                put(EX_OMX_SEC_COLOR_FormatNV12LPhysicalAddress, "EX_SEC_FormatNV12LPhysicalAddress");
                put(EX_OMX_SEC_COLOR_FormatNV12LVirtualAddress, "EX_SEC_FormatNV12LVirtualAddress");
                put(EX_OMX_SEC_COLOR_FormatNV12Tiled, "EX_SEC_FormatNV12Tiled");
            }
        };

        /**
         * Unknown ids print in lower-case hex without padding, e.g. 0x1234 gives
         * "COLOR_FormatUnknown_0x1234".
         */
        private static String getColorFormatString(int value) {
            String result = sColorFormatMap.get(value);
            if (result == null) {
                result = String.format(Locale.US,"COLOR_FormatUnknown_0x%x", value);
            }
            return result;
        }
    }

    /**
     * Consumes the map: the AVC group is removed so it prints first and is not printed again by
     * the loop. The comparator is case-insensitive, so the removal also finds a group stored under
     * other casing; a missing AVC group gives null, which retrieveCodecInfo ignores.
     */
    private static String getParsedCodecListInfo(TreeMap<String, CodecInfoGroup> codecGroups) {

        StringBuilder sb = new StringBuilder();
        // AVC is listed first, the other types follow in name order
        retrieveCodecInfo(sb, codecGroups.remove(CodecInfo.TYPE_AVC));
        for (CodecInfoGroup group : codecGroups.values()) {
            retrieveCodecInfo(sb, group);
        }

        return sb.toString();
    }

    /**
     * Appends one section: the type line, then for each hardware decoder its name indented two
     * spaces and its detail lines indented four, each detail block closed by "    --", and a blank
     * line at the end. A null group or one without hardware decoders adds nothing.
     */
    private static void retrieveCodecInfo(StringBuilder sb, CodecInfoGroup group) {
        if (group != null && !group.mHWCodecs.isEmpty()) {
            sb.append(group.mType);
            sb.append("\n");

            for (CodecInfo codecInfo : group.mHWCodecs) {
                sb.append("  ");
                sb.append(codecInfo.mName);
                sb.append("\n");

                String[] profileLevelStrings = codecInfo.getProfileLevelStrings();
                if (profileLevelStrings != null) {
                    for (String profileLevelString : profileLevelStrings) {
                        // Empty strings are skipped, but the closing separator is still written
                        // after the loop.
                        if (!TextUtils.isEmpty(profileLevelString)) {
                            sb.append("    ");
                            sb.append(profileLevelString);
                            sb.append("\n");
                        }
                    }
                    sb.append("    --\n");
                }

                String[] colorFormatStrings = codecInfo.getColorFormatStrings();
                if (colorFormatStrings != null) {
                    for (String colorFormatString : colorFormatStrings) {
                        if (!TextUtils.isEmpty(colorFormatString)) {
                            sb.append("    ");
                            sb.append(colorFormatString);
                            sb.append("\n");
                        }
                    }
                    sb.append("    --\n");
                }
            }

            sb.append("\n");
        }
    }

}
