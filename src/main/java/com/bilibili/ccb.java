package com.bilibili;

import android.content.Context;

import org.zenmenex.httpdns.bean.DomainInfo;

import java.net.InetAddress;

/**
 * The HTTP-DNS entry: answers a host's address, or null when it cannot be resolved.
 */
public class ccb {
    private static final ccb sInstance = new ccb();

    public static void a(Context context) {
    }

    public static ccb a() {
        return sInstance;
    }

    public DomainInfo c(String host) {
        try {
            DomainInfo info = new DomainInfo();
            info.ip = InetAddress.getByName(host).getHostAddress();
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
