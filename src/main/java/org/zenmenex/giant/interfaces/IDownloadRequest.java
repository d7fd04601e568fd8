/*
 * Describes a download request: subclasses must supply url, name, directory and suffix. Headers,
 * expected length, apk identity checks, auto-install, mobile-network use and multithreading are
 * optional and default to null, 0 or false.
 */
package org.zenmenex.giant.interfaces;

import java.util.Map;

public abstract class IDownloadRequest {

    public abstract String url();

    public abstract String name();

    public abstract String dir();

    public abstract String suffix();

    public Map<String, String> header() {
        return null;
    }

    public long totalLength() {
        return 0;
    }

    public boolean checkLength() {
        return false;
    }

    public boolean autoInstallApk() {
        return false;
    }

    public String apkName() {
        return null;
    }

    public int apkVersion() {
        return 0;
    }

    public String apkSign() {
        return null;
    }

    public boolean mobileNetworkEnable() {
        return false;
    }

    public boolean multiThread() {
        return false;
    }
}
