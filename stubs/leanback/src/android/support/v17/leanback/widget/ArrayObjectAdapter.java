/*
 * Stand-in for the old leanback-v17 ArrayObjectAdapter: an ObjectAdapter over an ArrayList.
 */
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.Collection;

public class ArrayObjectAdapter extends ObjectAdapter {
    private final ArrayList<Object> mItems = new ArrayList<Object>();

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    public ArrayObjectAdapter(PresenterSelector presenterSelector) {
        super(presenterSelector);
    }

    public ArrayObjectAdapter() {
        super();
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Object get(int position) {
        return mItems.get(position);
    }

    public int indexOf(Object item) {
        return mItems.indexOf(item);
    }

    public void add(Object item) {
        add(mItems.size(), item);
    }

    public void add(int index, Object item) {
        mItems.add(index, item);
        notifyItemRangeInserted(index, 1);
    }

    public void addAll(int index, Collection<?> items) {
        mItems.addAll(index, items);
        notifyItemRangeInserted(index, items.size());
    }

    /**
     * A removal is reported as a whole-data change, and clear does the same. The library reports
     * only the removed range.
     */
    public boolean remove(Object item) {
        boolean removed = mItems.remove(item);
        if (removed)
            notifyChanged();
        return removed;
    }

    public void clear() {
        mItems.clear();
        notifyChanged();
    }
}
