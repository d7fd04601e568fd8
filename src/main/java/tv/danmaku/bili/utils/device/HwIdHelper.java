/*
 * Builds a hardware identifier for this device and reports it. getHwId joins the Wi-Fi MAC, the
 * MMC id and the USB id with '|', chains the bytes with XOR, digests them and hex-encodes the
 * result. reportHwId sends that value as a UMeng event (or a failure event) and also posts it over
 * HTTP. Each id component is cached in a static field under the class lock.
 */
package tv.danmaku.bili.utils.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import tv.danmaku.bili.umeng.UMeng;
import org.apache.http.entity.mime.MultipartEntityBuilder;

@SuppressLint("DefaultLocale")
public class HwIdHelper {
    private static String sWifiMac = null;
    private static String sMmcId = null;
    private static String sUsbId = null;

    /**
     * A non-null MAC is cached for good. A null result is not cached, so later calls query
     * WifiManager again, and any exception returns whatever is cached, possibly null.
     */
    private static synchronized String getWifiMacAddr(Context ctx) {
        try {
            if (sWifiMac != null) {
                return sWifiMac;
            }
            if (ctx == null) {
                return sWifiMac;
            }
            WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifiMan == null) {
                return sWifiMac;
            }
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo == null) {
                return sWifiMac;
            }
            sWifiMac = wifiInfo.getMacAddress();
        } catch (Exception e) {
            // fall back to the cached value
        }
        return sWifiMac;
    }

    private static synchronized String getMmcId() {
        if (sMmcId != null) {
            return sMmcId;
        }
        // A null result is left uncached, so the next call probes again; the same holds for
        // getUsbId.
        sMmcId = MmcId.getMyMmmcId();
        return sMmcId;
    }

    private static synchronized String getUsbId() {
        if (sUsbId != null) {
            return sUsbId;
        }
        sUsbId = UsbId.getMyUsbId();
        return sUsbId;
    }

    public static String getHwId(Context ctx) {
        // hwid composition: wifi mac | mmc id | usb id
        StringBuffer id = new StringBuffer();
        String wifiMac = getWifiMacAddr(ctx);
        if (wifiMac != null) {
            wifiMac = wifiMac.replaceAll(":", "").toLowerCase();
            id.append(wifiMac);
        }
        // Both separators are always appended, so the raw id is at least "||" (length 2). The
        // check below for length 3 or more therefore means at least one component was found.
        id.append('|');
        String mmcId = getMmcId();
        if (mmcId != null) {
            id.append(mmcId.toLowerCase());
        }
        id.append('|');
        String usbId = getUsbId();
        if (usbId != null) {
            id.append(usbId.toLowerCase());
        }

        if (id.length() >= 3) {
            StringBuffer hwid = new StringBuffer();

            byte[] data = id.toString().getBytes();
            // XORing data[0] with (length ^ data[0]) leaves the low byte of the length. Each later
            // byte becomes the already-changed previous byte XOR the original byte, a running
            // chain. For "a|b" the first byte becomes 3.
            byte val = (byte) (((byte) (data.length & 0xff)) ^ data[0]);
            data[0] ^= val;
            for (int i = 1; i < data.length; i++) {
                val = (byte) ((data[i - 1] ^ data[i]) & 0xff);
                data[i] = val;
            }

            try {
                // If the algorithm is unavailable, the exception is swallowed and the chained
                // bytes themselves are hex-encoded.
                MessageDigest md = MessageDigest.getInstance("");
                md.update(data);
                data = md.digest();
            } catch (NoSuchAlgorithmException e) {
            }

            // Lowercase hex with the high nibble first, two characters per byte: 0x3f becomes
            // "3f".
            for (int i = 0; i < data.length; i++) {
                byte c = (byte) ((((int) (data[i] & 0xff)) >> 4) & 0xf);
                if (c < 10)
                    hwid.append((char) (c + '0'));
                else
                    hwid.append((char) (c + 'a' - 10));
                c = (byte) (data[i] & 0xf);
                if (c < 10)
                    hwid.append((char) (c + '0'));
                else
                    hwid.append((char) (c + 'a' - 10));
            }
            return hwid.toString();
        } else {
            // With no component found this returns the bare separators, which reportHwId treats as
            // a failure.
            return id.toString();
        }
    }

    private static void reportHwId_UMeng(Context ctx, String id) {
        UMeng.feedEvent_HwId(ctx, id.toString());
    }

    private static void reportHwIdFailed_UMeng(Context ctx) {
        UMeng.feedEvent_HwIdFailed(ctx);
    }

    /**
     * Posts a multipart form with platform and hwid fields. Returns true only for status 200;
     * protocol and IO errors are swallowed and yield false.
     */
    private static boolean reportHwId_Bili(String id) {
        MultipartEntityBuilder payload = MultipartEntityBuilder.create();
        payload.addTextBody("platform", "Android");
        payload.addTextBody("hwid", id);

        HttpClient client = new DefaultHttpClient();
        final HttpPost request = new HttpPost("http://stats.example/collect/hwid");

        request.setEntity(payload.build());

        HttpResponse response = null;
        try {
            response = client.execute(request);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Runs in finally so the client's connections close whether or not execute threw.
            client.getConnectionManager().shutdown();
        }

        if (response != null) {
            StatusLine status = response.getStatusLine();
            if (status != null && status.getStatusCode() == 200) {
                return true;
            }
        }

        return false;
    }

    public static void reportHwId(Context ctx) {
        try {
            String id = getHwId(ctx);
            // Anything longer than the bare "||" counts as success. The id is posted to the server
            // in both cases, and the result of that post is ignored.
            if (id.length() > 2) {
                reportHwId_UMeng(ctx, id);
            } else {
                reportHwIdFailed_UMeng(ctx);
            }
            reportHwId_Bili(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
