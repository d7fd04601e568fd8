/*
 * Stand-in for the old leanback-v17 ItemBridgeAdapter: a support RecyclerView adapter over an
 * ObjectAdapter, each item shown by its Presenter, with an optional FocusHighlight.
 */
package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ItemBridgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Unlike the library listener, this one has no attach or detach callbacks. Only these four are
     * ever called here.
     */
    public static class AdapterListener {
        public void onAddPresenter(Presenter presenter, int type) {
        }

        public void onCreate(ViewHolder viewHolder) {
        }

        public void onBind(ViewHolder viewHolder) {
        }

        public void onUnbind(ViewHolder viewHolder) {
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final Presenter mPresenter;
        final Presenter.ViewHolder mHolder;
        Object mItem;

        ViewHolder(Presenter presenter, View view, Presenter.ViewHolder holder) {
            super(view);
            mPresenter = presenter;
            mHolder = holder;
        }

        public final Presenter getPresenter() {
            return mPresenter;
        }

        public final Presenter.ViewHolder getViewHolder() {
            return mHolder;
        }

        public final Object getItem() {
            return mItem;
        }
    }

    private ObjectAdapter mAdapter;
    private FocusHighlight mFocusHighlight;
    private AdapterListener mAdapterListener;
    private ArrayList<Presenter> mPresenters = new ArrayList<Presenter>();
    /**
     * The library's observer also forwards range changes and removals as ranges, while this one
     * overrides only whole changes and insertions.
     */
    private final ObjectAdapter.DataObserver mDataObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }
    };

    public ItemBridgeAdapter(ObjectAdapter adapter) {
        setAdapter(adapter);
    }

    public ItemBridgeAdapter() {
    }

    public void setAdapter(ObjectAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterObserver(mDataObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerObserver(mDataObserver);
        notifyDataSetChanged();
    }

    public void clear() {
        setAdapter(null);
    }

    public void setFocusHighlight(FocusHighlight focusHighlight) {
        mFocusHighlight = focusHighlight;
    }

    /** The presenters by view type; rows that share it share their recycled views. */
    public ArrayList<Presenter> getPresenterMapper() {
        return mPresenters;
    }

    public void setPresenterMapper(ArrayList<Presenter> presenters) {
        mPresenters = presenters;
    }

    public void setAdapterListener(AdapterListener listener) {
        mAdapterListener = listener;
    }

    @Override
    public int getItemCount() {
        return mAdapter == null ? 0 : mAdapter.size();
    }

    @Override
    public int getItemViewType(int position) {
        Presenter presenter = mAdapter.getPresenter(mAdapter.get(position));
        int type = mPresenters.indexOf(presenter);
        if (type < 0) {
            mPresenters.add(presenter);
            type = mPresenters.size() - 1;
            if (mAdapterListener != null)
                mAdapterListener.onAddPresenter(presenter, type);
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Presenter presenter = mPresenters.get(viewType);
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(parent);
        View view = holder.view;
        if (view.getLayoutParams() == null)
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        final ViewHolder viewHolder = new ViewHolder(presenter, view, holder);
        if (mAdapterListener != null)
            mAdapterListener.onCreate(viewHolder);
        final View.OnFocusChangeListener chained = view.getOnFocusChangeListener();
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mFocusHighlight != null)
                    mFocusHighlight.onItemFocused(v, hasFocus);
                if (chained != null)
                    chained.onFocusChange(v, hasFocus);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mItem = mAdapter.get(position);
        viewHolder.mPresenter.onBindViewHolder(viewHolder.mHolder, viewHolder.mItem);
        if (mAdapterListener != null)
            mAdapterListener.onBind(viewHolder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mPresenter.onUnbindViewHolder(viewHolder.mHolder);
        if (mAdapterListener != null)
            mAdapterListener.onUnbind(viewHolder);
        viewHolder.mItem = null;
    }
}
