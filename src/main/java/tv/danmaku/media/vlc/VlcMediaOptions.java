/*
 * Collects playback choices through setters and turns them into VLC ":option=value" strings in
 * buildOptions. The setters may be called in any order. buildOptions reads the fields without
 * resetting them, so calling it again yields the same list. Options appear only when they were
 * set, except the codec list and the direct-render mode, which are always emitted.
 */
package tv.danmaku.media.vlc;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The media options of one VLC playback, built into VLC's ":option=value" strings.
 */
public class VlcMediaOptions {
    public enum OptSurfaceChroma {
        RV16, RV32, YV12
    }

    public enum OptAvcodecSkipLoopFilter {
        None, NonRef, BiDir, NonKey, All
    }

    public enum OptAvcodecSkipFrame {
        NonRef
    }

    public enum OptAout {
        OpenSLES("opensles_android"), AudioTrackJava("android_audiotrack"), AudioTrackNative("aout_android");

        /**
         * The VLC module name written after ":aout=", which is not the constant's own name.
         */
        private final String mModule;

        OptAout(String module) {
            mModule = module;
        }
    }

    private boolean mEnableMediaCodec;
    private int mMediaCodecDirectRender;
    private boolean mEnableIomx;
    private boolean mEnableFaad;
    private OptSurfaceChroma mSurfaceChroma;
    private boolean mAvcodecSkipMost;
    private OptAvcodecSkipLoopFilter mSkipLoopFilter;
    private OptAvcodecSkipFrame mSkipFrame;
    private OptAout mAout;
    private boolean mEnableMembuf;
    private boolean mEnableRingbuf;
    private String mUserAgent;
    private boolean mEnableHttpReconnect;

    public void setEnableMediaCodec(boolean enable) {
        mEnableMediaCodec = enable;
    }

    /**
     * Written as a plain number; if never set, it is emitted as 0.
     */
    public void setMediaCodecDirectRender(int mode) {
        mMediaCodecDirectRender = mode;
    }

    public void setEnableIomx(boolean enable) {
        mEnableIomx = enable;
    }

    public void setEnableFaad(boolean enable) {
        mEnableFaad = enable;
    }

    public void setSurfaceChroma(OptSurfaceChroma chroma) {
        mSurfaceChroma = chroma;
    }

    public void setAvcodecSkipMost() {
        mAvcodecSkipMost = true;
    }

    public void setAvcodecSkipLoopFilter(OptAvcodecSkipLoopFilter filter) {
        mSkipLoopFilter = filter;
    }

    public void setAvcodecSkipFrame(OptAvcodecSkipFrame frame) {
        mSkipFrame = frame;
    }

    public void setAout(OptAout aout) {
        mAout = aout;
    }

    public void setEnableMembuf(boolean enable) {
        mEnableMembuf = enable;
    }

    public void setEnableRingbuf(boolean enable) {
        mEnableRingbuf = enable;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setEnableHttpReconnect(boolean enable) {
        mEnableHttpReconnect = enable;
    }

    public String[] buildOptions() {
        ArrayList<String> options = new ArrayList<String>();
        ArrayList<String> codecs = new ArrayList<String>();
        if (mEnableMediaCodec)
            codecs.add("mediacodec");
        if (mEnableIomx)
            codecs.add("iomx");
        if (mEnableFaad)
            codecs.add("faad");
        // "all" always closes the list. With MediaCodec and FAAD enabled the option reads
        // ":codec=mediacodec,faad,all", and with nothing enabled it reads ":codec=all".
        codecs.add("all");
        options.add(":codec=" + TextUtils.join(",", codecs));
        options.add(":mediacodec-direct-render=" + mMediaCodecDirectRender);
        // The value is the constant's name(), so renaming an OptSurfaceChroma constant changes
        // what VLC receives.
        if (mSurfaceChroma != null)
            options.add(":androidsurface-chroma=" + mSurfaceChroma.name());
        if (mAvcodecSkipMost)
            options.add(":avcodec-skip-idct=4");
        // The ordinal is the value sent: None is 0, NonRef 1, BiDir 2, NonKey 3 and All 4, so
        // reordering the constants changes the option.
        if (mSkipLoopFilter != null)
            options.add(":avcodec-skiploopfilter=" + mSkipLoopFilter.ordinal());
        // Any skip-frame choice is written as 1.
        if (mSkipFrame != null)
            options.add(":avcodec-skip-frame=1");
        if (mAout != null)
            options.add(":aout=" + mAout.mModule);
        // Membuf and ringbuf are separate entries, so enabling both emits two stream-filter
        // options.
        if (mEnableMembuf)
            options.add(":stream-filter=membuf");
        if (mEnableRingbuf)
            options.add(":stream-filter=ringbuf");
        if (!TextUtils.isEmpty(mUserAgent))
            options.add(String.format(Locale.US, ":http-user-agent=%s", mUserAgent));
        if (mEnableHttpReconnect)
            options.add(":http-reconnect");
        return options.toArray(new String[options.size()]);
    }
}
