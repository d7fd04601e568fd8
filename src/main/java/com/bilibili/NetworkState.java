/*
 * Static helpers for the connection type read from a given ConnectivityManager, its text label,
 * and the device's first non-loopback IPv4 address.
 */
package com.bilibili;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state: the connection type as -1 none, 1 Wi-Fi or Ethernet, 2 mobile, its label, and
 * the device's local IP.
 */
public class NetworkState {
    /**
     * A null manager, no active network, or a network that is not connected gives -1.
     */
    public static int getType(ConnectivityManager manager) {
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Any code other than 1 and 2, including -1, is labelled none.
     */
    public static String getTypeName(int type) {
        switch (type) {
            case 1:
                return "wifi";
            case 2:
                return "mobile";
            default:
                return "none";
        }
    }

    /**
     * Walks the interfaces in the order the system lists them and returns the first address that
     * is not loopback and has 4 bytes, for example 192.168.1.5. IPv6 addresses fail the 4-byte
     * check and are skipped. The result is null when nothing matches or the lookup throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface to read
        }
        return null;
    }
}
