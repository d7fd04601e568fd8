/*
 * Stores timing points for a download. getRuntime returns end minus start in nanoseconds from
 * System.nanoTime, so both record methods must run first. DNS and HTTP times are stored but not
 * read here.
 */
package org.zenmenex.giant.support.util;

public class DownloadTimeTracker {
    private long mStartTime;
    private long mEndTime;
    private long mHttpDNSTime;
    private long mHttpTime;

    public DownloadTimeTracker() {
    }

    public void recordStartTime() {
        this.mStartTime = System.nanoTime();
    }

    public void recordEndTime() {
        this.mEndTime = System.nanoTime();
    }

    public void recordHttpDnsTime(long dnsTime) {
        this.mHttpDNSTime = dnsTime;
    }

    public void recordHttpTime(long httpTime) {
        this.mHttpTime = httpTime;
    }

    public long getRuntime() {
        return this.mEndTime - this.mStartTime;
    }
}
