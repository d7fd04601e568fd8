package tv.danmaku.bili.utils.device;

import java.io.File;

import tv.danmaku.bili.utils.MiscHelper;

/**
 * The CID of the first eMMC, or "" where there is none.
 */
public class MmcId {
    public static String getMyMmmcId() {
        File cid = new File("/sys/block/mmcblk0/device/cid");
        return cid.exists() ? MiscHelper.fileGetLine(cid) : "";
    }
}
