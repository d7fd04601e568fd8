/*
 * Holds danmaku display and filtering settings as public fields behind getter and setter pairs,
 * and writes most of them to an Android Parcel. Subclasses can rebuild an instance through the
 * Parcel constructor, which must read values in exactly the order writeToParcel writes them:
 * eleven booleans as bytes, three ints, one more boolean byte, then four floats. The block-user id
 * set is kept in a synchronized set so that single calls from different threads do not corrupt it.
 */
package tv.danmaku.videoplayer.basic.context;

import android.os.Parcel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;

public abstract class BaseDanmakuParams implements IDanmakuParams {

    public boolean mDanmakuHideByDefault;

    public boolean mDanmakuBlockTop;
    public boolean mDanmakuBlockToLeft;
    public boolean mDanmakuBlockToRight;
    public boolean mDanmakuBlockBottom;
    public boolean mDanmakuBlockGuest;
    public boolean mDanmakuBlockColorful;

    /**
     * Each single call such as add, remove or contains is locked on the set, but iterating over it
     * still needs a manual synchronized block on the set itself, as Collections.synchronizedSet
     * requires.
     */
    public Set<String> mDanmakuBlockUserIds = Collections.synchronizedSet(new HashSet<String>());

    public boolean mDanmakuDuplicateMerging;
    public boolean mDanmakuForceGpuRender;

    /**
     * Starts at 1.0, as does the duration factor; the setters store any float as given, with no
     * clamping.
     */
    public float mDanmakuAlphaFactor = 1.0f;

    public boolean mDanmakuMonospaced = true;
    /**
     * Text style, max-on-screen and engine all start at -1; nothing in this class treats -1
     * specially, so any meaning it has lies with the code that reads these values.
     */
    public int mDanmakuTextStyle = -1;
    public boolean mDanmakuTextStyleBold;

    public int mDanmakuMaxOnScreen = -1;
    public int mDanmakuEngine = -1;
    public boolean mDanmakuDFMHardwareAcc = true;

    /**
     * Text size starts at 0.9 and stroke width at 0.8; like the other factors, the setters accept
     * any value.
     */
    public float mDanmakuTextSizeScaleFactor = 0.9f;
    public float mDanmakuStorkeWidthScaling = 0.8f;

    public float mDanmakuDurationFactor = 1.0f;
    public boolean mIsEnableRealTimeDanmaku;

    public BaseDanmakuParams() {
    }

    /**
     * Reads fields in the same order and with the same types that writeToParcel writes. Adding,
     * removing or reordering a field on one side without the other shifts every later value, so
     * for example a float would be read from the bytes of an int. Any nonzero byte becomes true.
     */
    public BaseDanmakuParams(Parcel parcel) {
        mDanmakuHideByDefault = parcel.readByte() != 0;
        mDanmakuBlockTop = parcel.readByte() != 0;
        mDanmakuBlockToLeft = parcel.readByte() != 0;
        mDanmakuBlockToRight = parcel.readByte() != 0;
        mDanmakuBlockBottom = parcel.readByte() != 0;
        mDanmakuBlockGuest = parcel.readByte() != 0;
        mDanmakuBlockColorful = parcel.readByte() != 0;
        mDanmakuDuplicateMerging = parcel.readByte() != 0;
        mDanmakuForceGpuRender = parcel.readByte() != 0;
        mDanmakuMonospaced = parcel.readByte() != 0;
        mDanmakuTextStyleBold = parcel.readByte() != 0;
        // The three ints come after the eleven leading booleans and before the
        // hardware-acceleration flag.
        mDanmakuTextStyle = parcel.readInt();
        mDanmakuMaxOnScreen = parcel.readInt();
        mDanmakuEngine = parcel.readInt();
        mDanmakuDFMHardwareAcc = parcel.readByte() != 0;
        mDanmakuTextSizeScaleFactor = parcel.readFloat();
        mDanmakuStorkeWidthScaling = parcel.readFloat();
        mDanmakuDurationFactor = parcel.readFloat();
        mDanmakuAlphaFactor = parcel.readFloat();
    }

    @Override
    public boolean isDanmakuBlockBottom() {
        return mDanmakuBlockBottom;
    }

    @Override
    public void setDanmakuBlockBottom(boolean danmakuBlockBottom) {
        this.mDanmakuBlockBottom = danmakuBlockBottom;
    }

    @Override
    public boolean isDanmakuBlockToLeft() {
        return mDanmakuBlockToLeft;
    }

    @Override
    public void setDanmakuBlockToLeft(boolean danmakuBlockToLeft) {
        this.mDanmakuBlockToLeft = danmakuBlockToLeft;
    }

    @Override
    public boolean isDanmakuBlockTop() {
        return mDanmakuBlockTop;
    }

    @Override
    public void setDanmakuBlockTop(boolean danmakuBlockTop) {
        this.mDanmakuBlockTop = danmakuBlockTop;
    }

    @Override
    public boolean isDanmakuBlockToRight() {
        return mDanmakuBlockToRight;
    }

    @Override
    public void setDanmakuBlockToRight(boolean danmakuBlockToRight) {
        this.mDanmakuBlockToRight = danmakuBlockToRight;
    }

    @Override
    public boolean isDanmakuBlockGuest() {
        return mDanmakuBlockGuest;
    }

    @Override
    public void setDanmakuBlockGuest(boolean danmakuBlockGuest) {
        this.mDanmakuBlockGuest = danmakuBlockGuest;
    }

    @Override
    public boolean isDanmakuHideByDefault() {
        return mDanmakuHideByDefault;
    }

    @Override
    public void setDanmakuHideByDefault(boolean danmakuHideByDefault) {
        this.mDanmakuHideByDefault = danmakuHideByDefault;
    }

    @Override
    public Collection<String> getBlockUserIds() {
        return mDanmakuBlockUserIds;
    }

    @Override
    public void setBlockUserIds(Collection<String> userIds) {
        // Replaces the contents in two separately locked steps, so another thread can see the set
        // empty between clear and addAll. Passing the set returned by getBlockUserIds empties it,
        // because clear removes the elements before addAll reads them. A null argument throws only
        // after the set has already been cleared.
        mDanmakuBlockUserIds.clear();
        mDanmakuBlockUserIds.addAll(userIds);
    }

    @Override
    public float getDanmakuAlphaFactor() {
        return mDanmakuAlphaFactor;
    }

    @Override
    public void setDanmakuAlphaFactor(float danmakuAlphaFactor) {
        this.mDanmakuAlphaFactor = danmakuAlphaFactor;
    }

    @Override
    public boolean isDanmakuBlockColorful() {
        return mDanmakuBlockColorful;
    }

    @Override
    public void setDanmakuBlockColorful(boolean danmakuBlockColorful) {
        this.mDanmakuBlockColorful = danmakuBlockColorful;
    }

    @Override
    public boolean isDanmakuDFMHardwareAcc() {
        return mDanmakuDFMHardwareAcc;
    }

    @Override
    public void setDanmakuDFMHardwareAcc(boolean danmakuDFMHardwareAcc) {
        this.mDanmakuDFMHardwareAcc = danmakuDFMHardwareAcc;
    }

    @Override
    public boolean isDanmakuDuplicateMerging() {
        return mDanmakuDuplicateMerging;
    }

    @Override
    public void setDanmakuDuplicateMerging(boolean danmakuDuplicateMerging) {
        this.mDanmakuDuplicateMerging = danmakuDuplicateMerging;
    }

    @Override
    public float getDanmakuDurationFactor() {
        return mDanmakuDurationFactor;
    }

    @Override
    public void setDanmakuDurationFactor(float danmakuDurationFactor) {
        this.mDanmakuDurationFactor = danmakuDurationFactor;
    }

    @Override
    public int getDanmakuEngine() {
        return mDanmakuEngine;
    }

    @Override
    public void setDanmakuEngine(int danmakuEngine) {
        this.mDanmakuEngine = danmakuEngine;
    }

    @Override
    public boolean isDanmakuForceGpuRender() {
        return mDanmakuForceGpuRender;
    }

    @Override
    public void setDanmakuForceGpuRender(boolean danmakuForceGpuRender) {
        this.mDanmakuForceGpuRender = danmakuForceGpuRender;
    }

    @Override
    public int getDanmakuMaxOnScreen() {
        return mDanmakuMaxOnScreen;
    }

    @Override
    public void setDanmakuMaxOnScreen(int danmakuMaxOnScreen) {
        this.mDanmakuMaxOnScreen = danmakuMaxOnScreen;
    }

    @Override
    public boolean isDanmakuMonospaced() {
        return mDanmakuMonospaced;
    }

    @Override
    public void setDanmakuMonospaced(boolean danmakuMonospaced) {
        this.mDanmakuMonospaced = danmakuMonospaced;
    }

    @Override
    public float getDanmakuStorkeWidthScaling() {
        return mDanmakuStorkeWidthScaling;
    }

    @Override
    public void setDanmakuStorkeWidthScaling(float danmakuStorkeWidthScaling) {
        this.mDanmakuStorkeWidthScaling = danmakuStorkeWidthScaling;
    }

    @Override
    public float getDanmakuTextSizeScaleFactor() {
        return mDanmakuTextSizeScaleFactor;
    }

    @Override
    public void setDanmakuTextSizeScaleFactor(float danmakuTextSizeScaleFactor) {
        this.mDanmakuTextSizeScaleFactor = danmakuTextSizeScaleFactor;
    }

    @Override
    public int getDanmakuTextStyle() {
        return mDanmakuTextStyle;
    }

    @Override
    public void setDanmakuTextStyle(int danmakuTextStyle) {
        this.mDanmakuTextStyle = danmakuTextStyle;
    }

    @Override
    public boolean isDanmakuTextStyleBold() {
        return mDanmakuTextStyleBold;
    }

    @Override
    public void setDanmakuTextStyleBold(boolean danmakuTextStyleBold) {
        this.mDanmakuTextStyleBold = danmakuTextStyleBold;
    }

    @Override
    public boolean isRealTimeDanmaku() {
        return mIsEnableRealTimeDanmaku;
    }

    @Override
    public void setRealTimeDanmaku(boolean enableRealTimeDanmaku) {
        mIsEnableRealTimeDanmaku = enableRealTimeDanmaku;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0 bytes; the Parcel constructor treats any nonzero byte as
        // true.
        dest.writeByte(mDanmakuHideByDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(mDanmakuBlockTop ? (byte) 1 : (byte) 0);
        dest.writeByte(mDanmakuBlockToLeft ? (byte) 1 : (byte) 0);
        dest.writeByte(mDanmakuBlockToRight ? (byte) 1 : (byte) 0);
        dest.writeByte(mDanmakuBlockBottom ? (byte) 1 : (byte) 0);
        dest.writeByte(mDanmakuBlockGuest ? (byte) 1 : (byte) 0);
        dest.writeByte(mDanmakuBlockColorful ? (byte) 1 : (byte) 0);
        dest.writeByte(mDanmakuDuplicateMerging ? (byte) 1 : (byte) 0);
        dest.writeByte(mDanmakuForceGpuRender ? (byte) 1 : (byte) 0);
        dest.writeByte(mDanmakuMonospaced ? (byte) 1 : (byte) 0);
        dest.writeByte(mDanmakuTextStyleBold ? (byte) 1 : (byte) 0);
        dest.writeInt(mDanmakuTextStyle);
        dest.writeInt(mDanmakuMaxOnScreen);
        dest.writeInt(mDanmakuEngine);
        // This boolean sits between the ints and the floats, so it must be read at this same
        // position.
        dest.writeByte(mDanmakuDFMHardwareAcc ? (byte) 1 : (byte) 0);
        // Floats go last in the order text size, stroke width, duration, alpha, matching the reads
        // at the end of the Parcel constructor.
        dest.writeFloat(mDanmakuTextSizeScaleFactor);
        dest.writeFloat(mDanmakuStorkeWidthScaling);
        dest.writeFloat(mDanmakuDurationFactor);
        dest.writeFloat(mDanmakuAlphaFactor);
    }
}
