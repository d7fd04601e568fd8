/*
 * Integer codes naming content kinds: unknown, APK, audio, video and text.
 */
package org.zenmenex.giant.core.bean;

public final class DownloadType {
    public static final int UNKNOWN = 1;
    public static final int APK = 2;
    public static final int AUDIO = 3;
    public static final int VIDEO = 4;
    public static final int TEXT = 5;
}
