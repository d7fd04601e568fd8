/*
 * Holds one part of a download: range bounds, a file path, an index and length counters. It is
 * Parcelable, so DownloadInfo can parcel a list of segments. It is also Comparable, so such a list
 * sorts by position.
 */
package org.zenmenex.giant.core.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import org.zenmenex.giant.support.util.TCR;

@Keep
public class Segment implements Parcelable, Comparable<Segment> {
    public static final Parcelable.Creator<Segment> CREATOR = new Parcelable.Creator<Segment>() {
        public Segment createFromParcel(Parcel source) {
            return new Segment(source);
        }

        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };
    @TCR
    public long startRange;
    @TCR
    public long endRange;
    @TCR
    public String path;
    @TCR
    public int position;
    @TCR
    public long totalLength;
    @TCR
    public long currentLength;

    public Segment() {
    }

    /**
     * Builds indented, multi-line text that begins with a newline so it can be joined into a
     * larger dump; a null path prints as 'null'.
     */
    @Override
    public String toString() {
        return "\n    position - " + position + " {" +
                "\n    path = '" + path + '\'' +
                "\n    , currentLength = " + currentLength +
                ", totalLength = " + totalLength +
                "\n    , startRange = " + startRange +
                ", endRange = " + endRange +
                " }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order differs from the declaration order but must match the Parcel constructor:
        // path, position, currentLength, totalLength, startRange, endRange.
        dest.writeString(this.path);
        dest.writeInt(this.position);
        dest.writeLong(this.currentLength);
        dest.writeLong(this.totalLength);
        dest.writeLong(this.startRange);
        dest.writeLong(this.endRange);
    }

    /**
     * Reads back the same six values in writeToParcel's order; the two methods must change
     * together.
     */
    protected Segment(Parcel in) {
        this.path = in.readString();
        this.position = in.readInt();
        this.currentLength = in.readLong();
        this.totalLength = in.readLong();
        this.startRange = in.readLong();
        this.endRange = in.readLong();
    }

    /**
     * Orders by position alone, lowest first: positions 2, 0, 1 sort to 0, 1, 2. Two segments with
     * equal positions compare as 0 whatever their ranges.
     */
    @Override
    public int compareTo(@NonNull Segment o) {
        return Integer.valueOf(position).compareTo(o.position);
    }
}
