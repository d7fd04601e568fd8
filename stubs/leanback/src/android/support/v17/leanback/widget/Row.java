/*
 * Stand-in for the old leanback-v17 Row: a row with an id and a header.
 */
package android.support.v17.leanback.widget;

public class Row {
    private final long mId;
    private final HeaderItem mHeaderItem;

    public Row(long id, HeaderItem headerItem) {
        mId = id;
        mHeaderItem = headerItem;
    }

    public Row(HeaderItem headerItem) {
        this(-1, headerItem);
    }

    public final long getId() {
        return mId;
    }

    public final HeaderItem getHeaderItem() {
        return mHeaderItem;
    }
}
