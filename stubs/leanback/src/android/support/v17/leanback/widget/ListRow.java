/*
 * Stand-in for the old leanback-v17 ListRow: a row whose items come from an ObjectAdapter.
 */
package android.support.v17.leanback.widget;

public class ListRow extends Row {
    private final ObjectAdapter mAdapter;

    public ListRow(long id, HeaderItem headerItem, ObjectAdapter adapter) {
        super(id, headerItem);
        mAdapter = adapter;
    }

    public ListRow(HeaderItem headerItem, ObjectAdapter adapter) {
        super(headerItem);
        mAdapter = adapter;
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }
}
