/*
 * Stand-in for the old leanback-v17 ObjectAdapter: a list of items with their presenter, which
 * tells its observers of changes.
 */
package android.support.v17.leanback.widget;

import java.util.ArrayList;

/**
 * Observers here hear only full changes and inserted ranges; leanback's DataObserver is an
 * abstract class with empty defaults and also has changed, removed and moved range callbacks.
 */
public abstract class ObjectAdapter {
    /** Told of changes; an ItemBridgeAdapter passes them on to its RecyclerView. */
    public interface DataObserver {
        void onChanged();

        void onItemRangeInserted(int positionStart, int itemCount);
    }

    private PresenterSelector mPresenterSelector;
    private final ArrayList<DataObserver> mObservers = new ArrayList<DataObserver>();

    public ObjectAdapter(final Presenter presenter) {
        this(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return presenter;
            }
        });
    }

    public ObjectAdapter(PresenterSelector presenterSelector) {
        mPresenterSelector = presenterSelector;
    }

    public ObjectAdapter() {
    }

    public final PresenterSelector getPresenterSelector() {
        return mPresenterSelector;
    }

    public final Presenter getPresenter(Object item) {
        return mPresenterSelector.getPresenter(item);
    }

    public abstract int size();

    public abstract Object get(int position);

    public final void registerObserver(DataObserver observer) {
        mObservers.add(observer);
    }

    public final void unregisterObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    protected final void notifyItemRangeInserted(int positionStart, int itemCount) {
        for (DataObserver observer : new ArrayList<DataObserver>(mObservers))
            observer.onItemRangeInserted(positionStart, itemCount);
    }

    protected final void notifyChanged() {
        for (DataObserver observer : new ArrayList<DataObserver>(mObservers))
            observer.onChanged();
    }
}
