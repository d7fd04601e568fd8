/*
 * Holds one download's settings, progress counters, segment list and request details, and passes
 * them through an Android Parcel. A task is set up with the nested Builder: build() hands the
 * builder to a constructor, which copies its settings in init. status starts at
 * DownloadStatus.PREPARE, and every field init does not copy keeps its Java default. writeToParcel
 * and the Parcel constructor are a matched pair that must handle the same fields in the same
 * order. CREATOR rebuilds instances from a Parcel, and segments are parcelled through Segment's
 * own CREATOR.
 */
package org.zenmenex.giant.core.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zenmenex.giant.support.util.TCR;

@Keep
public class DownloadInfo implements Parcelable {
    public static final int LOG_VERSION = 1;
    /**
     * Rebuilds each instance through the Parcel constructor; newArray only allocates an array of
     * nulls for the caller to fill.
     */
    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
    @TCR
    public int type;
    @TCR
    public int status = DownloadStatus.PREPARE;
    public String name;
    public String url;
    @TCR
    public String path;
    @TCR
    public String dir;
    @TCR
    public String suffix;
    /**
     * Extra request headers; null when the Builder's url(String, Map) was not used, but never null
     * after a Parcel round trip.
     */
    public Map<String, String> header;
    @TCR
    public long totalLength;
    @TCR
    public long currentLength;
    @TCR
    public long averageSgLength;
    @TCR
    public long speed;
    @TCR
    public int percent;

    @TCR
    public String title;
    @TCR
    public String description;
    @TCR
    public String fileSign;

    @TCR
    public boolean autoInstall;
    @TCR
    public String apkName;
    @TCR
    public String apkSign;
    @TCR
    public long apkVersion;

    /**
     * Left null by the Builder; parcelled with writeTypedList, so a null list comes back as null,
     * unlike header.
     */
    public List<Segment> segments;

    @TCR
    public boolean multiThread;
    @TCR
    public boolean httpDns;
    @TCR
    public boolean mobile;
    @TCR
    public boolean mobileWarring;
    public boolean checkLength;
    @TCR
    public boolean report;
    public String tag;

    @TCR
    public int errorCode;
    @TCR
    public String errorMsg;
    // Request info
    @TCR
    public int netStatus;
    @TCR
    public String netType;
    @TCR
    public int httpCode;
    @TCR
    public long contentLength;
    @TCR
    public String contentType;
    @TCR
    public long totalTime;
    @TCR
    public long httpDNSTime;
    @TCR
    public long httpTime;
    @TCR
    public String localIp;

    public String realityUrl;
    @TCR
    public String intentIp;
    @TCR
    public String netProvider;

    /**
     * Leaves every field at its Java default except status, which is PREPARE.
     */
    public DownloadInfo() {
    }

    /**
     * builder must be non-null, since init reads its fields directly.
     */
    public DownloadInfo(Builder builder) {
        init(builder);
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or moving a read on only
     * one side shifts every later value, e.g. reading type before status would swap those two
     * ints.
     */
    protected DownloadInfo(Parcel in) {
        status = in.readInt();
        type = in.readInt();
        name = in.readString();
        url = in.readString();
        // The entry count comes first, and a new map is always built, so a header that was null
        // when written arrives as an empty map.
        int i = in.readInt();
        header = new HashMap<>(i);
        for (int j = 0; j < i; j++) {
            String k = in.readString();
            String v = in.readString();
            header.put(k, v);
        }
        dir = in.readString();
        suffix = in.readString();
        percent = in.readInt();
        totalLength = in.readLong();
        currentLength = in.readLong();
        speed = in.readLong();
        title = in.readString();
        description = in.readString();
        fileSign = in.readString();
        // Each boolean travels as one byte; any non-zero byte reads as true.
        autoInstall = in.readByte() != 0;
        apkSign = in.readString();
        apkName = in.readString();
        apkVersion = in.readLong();
        multiThread = in.readByte() != 0;
        httpDns = in.readByte() != 0;
        mobile = in.readByte() != 0;
        mobileWarring = in.readByte() != 0;
        checkLength = in.readByte() != 0;
        report = in.readByte() != 0;
        tag = in.readString();
        realityUrl = in.readString();
        path = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        averageSgLength = in.readLong();
        // Reads the list written by writeTypedList, creating each item through Segment.CREATOR.
        segments = in.createTypedArrayList(Segment.CREATOR);
        netStatus = in.readInt();
        httpCode = in.readInt();
        contentLength = in.readLong();
        contentType = in.readString();
        localIp = in.readString();
        intentIp = in.readString();
        netType = in.readString();
        netProvider = in.readString();

        // The three timing values are last on both sides; any new field must be added at the same
        // place in writeToParcel.
        totalTime = in.readLong();
        httpDNSTime = in.readLong();
        httpTime = in.readLong();
    }

    /**
     * Copies only settings. Progress, path, segments, error and network fields keep their
     * defaults. header is assigned by reference, so later changes to the map the caller passed
     * show through in this object.
     */
    private void init(Builder builder) {
        // init builder
        type = builder.type;
        name = builder.name;
        url = builder.url;
        header = builder.header;
        dir = builder.dir;
        suffix = builder.suffix;
        totalLength = builder.totalLength;
        title = builder.title;
        description = builder.description;
        fileSign = builder.fileSign;
        autoInstall = builder.autoInstall;
        apkName = builder.apkName;
        apkSign = builder.apkSign;
        apkVersion = builder.apkVersion;
        multiThread = builder.multiThread;
        httpDns = builder.httpDns;
        mobile = builder.mobile;
        mobileWarring = builder.mobileWarring;
        checkLength = builder.checkLength;
        report = builder.report;
        tag = builder.tag;
    }

    /**
     * Decided by errorCode alone, not by status; any non-zero code, negative included, counts as
     * an error.
     */
    public boolean isError() {
        return errorCode != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that DownloadInfo(Parcel) reads back; change both
        // together.
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.url);
        // A null header is written as an empty one. Through the Builder, only url(String, Map)
        // sets it.
        dest.writeInt(this.header == null ? 0 : this.header.size());
        if (this.header != null)
        for (Map.Entry<String, String> entry : this.header.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(this.dir);
        dest.writeString(this.suffix);
        dest.writeInt(this.percent);
        dest.writeLong(this.totalLength);
        dest.writeLong(this.currentLength);
        dest.writeLong(this.speed);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.fileSign);
        // Booleans are written as 1 or 0 bytes to match the readByte() != 0 checks on the read
        // side.
        dest.writeByte(this.autoInstall ? (byte) 1 : (byte) 0);
        dest.writeString(this.apkSign);
        dest.writeString(this.apkName);
        dest.writeLong(this.apkVersion);
        dest.writeByte(this.multiThread ? (byte) 1 : (byte) 0);
        dest.writeByte(this.httpDns ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mobile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mobileWarring ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checkLength ? (byte) 1 : (byte) 0);
        dest.writeByte(this.report ? (byte) 1 : (byte) 0);
        dest.writeString(this.tag);
        dest.writeString(this.realityUrl);
        dest.writeString(this.path);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
        dest.writeLong(this.averageSgLength);
        // Writes a null marker when segments is null, otherwise the count and then each Segment
        // through its own writeToParcel.
        dest.writeTypedList(segments);
        dest.writeInt(this.netStatus);
        dest.writeInt(this.httpCode);
        dest.writeLong(this.contentLength);
        dest.writeString(this.contentType);
        dest.writeString(this.localIp);
        dest.writeString(this.intentIp);
        dest.writeString(this.netType);
        dest.writeString(this.netProvider);
        dest.writeLong(this.totalTime);
        dest.writeLong(this.httpDNSTime);
        dest.writeLong(this.httpTime);
    }

    /**
     * Gathers settings through chained setters that each store one value and return the same
     * Builder. build() can be called more than once, and every result shares this builder's header
     * map.
     */
    public static class Builder {

        public boolean mobileWarring;
        public String apkName;
        public String apkSign;
        public long apkVersion;
        public String url;
        public boolean checkLength;
        public String fileSign;
        public boolean autoInstall;
        public String dir;
        public String name;
        public boolean httpDns;
        public String description;
        public boolean mobile;
        public boolean report;
        public String tag;
        public Map<String, String> header;
        public String title;
        public String suffix;
        public int type;
        public long totalLength;
        public boolean multiThread;

        public Builder() {
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * The only Builder method that sets header; url(String) leaves any earlier header in
         * place.
         */
        public Builder url(String url, Map<String, String> header) {
            this.url = url;
            this.header = header;
            return this;
        }

        public Builder totalLength(long totalLength) {
            this.totalLength = totalLength;
            return this;
        }

        public Builder dir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder suffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder fileSign(String fileSign) {
            this.fileSign = fileSign;
            return this;
        }

        public Builder autoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        public Builder apkName(String apkName) {
            this.apkName = apkName;
            return this;
        }

        /**
         * Fills the apkVersion field, whose name differs from this setter's.
         */
        public Builder apkVersionCode(long apkVersionCode) {
            this.apkVersion = apkVersionCode;
            return this;
        }

        public Builder apkSign(String apkSign) {
            this.apkSign = apkSign;
            return this;
        }

        /**
         * Takes no argument and can only switch multiThread on; it starts false and no Builder
         * method turns it off again.
         */
        public Builder multiThread() {
            this.multiThread = true;
            return this;
        }

        public Builder httpDns(boolean httpDns) {
            this.httpDns = httpDns;
            return this;
        }

        public Builder mobileNetwork(boolean mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder mobileNetworkWarring(boolean mobileWarring) {
            this.mobileWarring = mobileWarring;
            return this;
        }

        public Builder checkLength(boolean checkLength) {
            this.checkLength = checkLength;
            return this;
        }

        public Builder report(boolean report) {
            this.report = report;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Each call makes a new DownloadInfo from the current values; later builder changes reach
         * already built objects only through the shared header map.
         */
        public DownloadInfo build() {
            return new DownloadInfo(this);
        }
    }
}
