package tv.danmaku.bili.utils.device;

import java.io.File;

import tv.danmaku.bili.utils.MiscHelper;

/**
 * The serial that the USB gadget reports, or "" where there is none.
 */
public class UsbId {
    public static String getMyUsbId() {
        File serial = new File("/sys/class/android_usb/android0/iSerial");
        return serial.exists() ? MiscHelper.fileGetLine(serial) : "";
    }
}
