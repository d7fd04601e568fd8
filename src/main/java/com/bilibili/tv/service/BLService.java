/*
 * Runs a small HTTP server in the background so a remote login can reach this device. Any start
 * command other than the stop action creates the server on first use and starts it. A bound client
 * asks the binder for a login URL built from the device IP and the server's port. The server is
 * registered with the remote login handler when created and closed in onDestroy; the stop action
 * only calls stopSelf, so closing happens through that destroy path.
 */
package com.bilibili.tv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.Formatter;

import com.bilibili.tv.server.HttpServer;
import com.bilibili.tv.server.RemoteLoginHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import tv.danmaku.android.util.DebugLog;

/**
 * Background service which runs the HTTP service for remote login.
 */
public class BLService extends Service {

    /**
     * Action to start the service.
     */
    public static final String ACTION_START = "com.bilibili.action.START";

    /**
     * Action to stop the service, closing the HTTP service.
     */
    public static final String ACTION_STOP = "com.bilibili.action.STOP";

    private static final String TAG = BLService.class.getSimpleName();
    /**
     * The actual port is this base plus a random offset from 0 to 999, so 8080 through 9079.
     */
    private static final int DEFAULT_PORT = 8080;
    private HttpServer mServer;

    @Override
    public IBinder onBind(Intent intent) {
        return new Stub(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.i(TAG, "onStartCommand: " + startId );
        // A null intent, which the system may deliver when restarting a sticky service, falls
        // through to starting the server.
        String action = intent == null ? null : intent.getAction();

        int startType;
        if (ACTION_STOP.equals(action)) {
            stopSelf();
            startType = START_NOT_STICKY;
        } else {
            runHttpService();
            // Sticky, so the system recreates the service, and with it the server, after the
            // process is killed.
            startType = START_STICKY;
        }
        return startType;
    }

    private void runHttpService() {
        if (mServer == null) {
            // Lazy creation keeps one server across repeated start commands, though each command
            // still calls start on it again.
            initServer();
        }

        try {
            mServer.start();
        } catch (IOException e) {
            DebugLog.e(TAG, "IOE on http service runing:" + e.getMessage(), e);
        }
    }

    private void initServer() {
        // Math.random() is in [0, 1), so for example 0.4567 gives 8080 + 456 = 8536.
        mServer = new HttpServer(DEFAULT_PORT + (int) (Math.random() * 1000));

        RemoteLoginHandler loginHandler = new RemoteLoginHandler(getApplicationContext());
        mServer.registerHandler(loginHandler.getPattern(), loginHandler);
    }

    /**
     * With Wi-Fi on, the DHCP-assigned IPv4 address is formatted as dotted text. Otherwise the
     * first non-loopback address from any interface is used, which may be null.
     */
    String getIpAddress() {
        WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiMan.isWifiEnabled()) {
            DhcpInfo dhcpInfo = wifiMan.getDhcpInfo();
            return Formatter.formatIpAddress(dhcpInfo.ipAddress);
        } else {
            return getLocalIpAddress();
        }
    }

    String getEncodedLoginUrl() {
        final String urlFormat = "bili://login?ip=%s&port=%s";
        String ip = getIpAddress();
        HttpServer server = mServer;
        // Null until the first start command has created the server, so a bound client can receive
        // null.
        if (server == null) {
            return null;
        }

        return String.format(urlFormat, ip, server.getPort());
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which can be an IPv6
     * address. A SocketException or no match returns null.
     */
    static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            for (; en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopHttpServcie();
    }

    private void stopHttpServcie() {
        if (mServer != null) {
            try {
                DebugLog.w(TAG, "Stoping Http servcie");
                mServer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static class Stub extends IBLService.Stub {
        /**
         * Weak, so a binder held by a client does not keep a destroyed service alive; getLoginUrl
         * then returns null.
         */
        WeakReference<BLService> mService;

        public Stub(BLService service) {
            mService = new WeakReference<BLService>(service);
        }

        @Override
        public String getLoginUrl() throws RemoteException {
            BLService service = mService.get();
            return service == null ? null : service.getEncodedLoginUrl();
        }
    }

    /**
     * Create an intent that can start this service.
     */
    public static Intent createStartIntent(Context context) {
        Intent intent = new Intent(ACTION_START);
        intent.setClass(context.getApplicationContext(), BLService.class);
        return intent;
    }
}
