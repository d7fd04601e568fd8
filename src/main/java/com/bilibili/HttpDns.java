package com.bilibili;

import android.content.Context;

import org.zenmenex.httpdns.bean.DomainInfo;

import java.net.InetAddress;

/**
 * The HTTP-DNS entry: answers a host's address, or null when it cannot be resolved.
 */
public class HttpDns {
    private static final HttpDns sInstance = new HttpDns();

    public static void init(Context context) {
    }

    public static HttpDns getInstance() {
        return sInstance;
    }

    public DomainInfo getDomainInfo(String host) {
        try {
            DomainInfo info = new DomainInfo();
            info.ip = InetAddress.getByName(host).getHostAddress();
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
