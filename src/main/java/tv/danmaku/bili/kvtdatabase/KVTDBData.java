package tv.danmaku.bili.kvtdatabase;

/**
 * One row of a KVTDBDataStorage: key, value and the time it was written (ms).
 */
public class KVTDBData {
    public String mKey;
    public String mData;
    public long mTimeStamp;

    /**
     * Whether the value was written more than maxAge ms ago.
     */
    public boolean isExpired(long maxAge) {
        return System.currentTimeMillis() - mTimeStamp > maxAge;
    }

    public boolean isEmptyValue() {
        return mData == null || mData.length() == 0;
    }
}
