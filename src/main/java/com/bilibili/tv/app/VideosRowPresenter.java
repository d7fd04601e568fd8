/*
 * Presents a leanback ListRow as a header label above a horizontal grid of that row's items.
 * onCreateViewHolder builds one RowHolder per row view and wires focus highlighting,
 * child-selection and item-click callbacks. onBindViewHolder then points the holder's
 * ItemBridgeAdapter at the row's own adapter, and onUnbindViewHolder detaches it. Both listeners
 * are presenter fields, so every row this presenter creates reports to the same pair.
 */
package com.bilibili.tv.app;

import android.os.Build;
import android.support.v17.leanback.widget.FocusHighlightHelper;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnChildSelectedListener;
import android.support.v17.leanback.widget.OnItemClickedListener;
import android.support.v17.leanback.widget.OnItemSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.tv.R;

public class VideosRowPresenter extends Presenter {
    /**
     * Checked when each item view is created and again when it is clicked.
     */
    private OnItemClickedListener mOnItemClickedListener;
    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * Zoom value handed to the focus highlight helper for every holder created; 2 unless the
     * constructor is given another.
     */
    private int mZoomIndex;

    /**
     * Holds one row's views and the bridge adapter that feeds the row's items into its grid; mRow
     * is the bound row, or null after unbinding.
     */
    public static class RowHolder extends ViewHolder {
        public TextView mHeaderView;
        public HorizontalGridView mGridView;
        public ItemBridgeAdapter mItemBridgeAdapter;
        public Row mRow;
        public boolean mSelected;

        public RowHolder(View v) {
            super(v);
            mHeaderView = (TextView) v.findViewById(R.id.row_header);
            mGridView = (HorizontalGridView) v.findViewById(R.id.row_content);
            // Lets children draw outside the grid's bounds, so a zoomed focused item is not cut
            // off at the edge.
            mGridView.setClipChildren(false);
            mItemBridgeAdapter = new ItemBridgeAdapter();
        }

        /**
         * A null row clears the bridge adapter; otherwise the row must have a header item, whose
         * name fills the header, and its adapter is wrapped and attached to the grid.
         */
        void setRow(ListRow row) {
            mRow = row;
            if (row == null) {
                mItemBridgeAdapter.clear();
            } else {
                mItemBridgeAdapter.setAdapter(row.getAdapter());
                mHeaderView.setText(row.getHeaderItem().getName());
                mGridView.setAdapter(mItemBridgeAdapter);
            }
        }
    }


    /**
     * Uses a focus zoom value of 2.
     */
    public VideosRowPresenter() {
        this(2);
    }

    public VideosRowPresenter(int focusZoomFactor) {
        mZoomIndex = focusZoomFactor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_videos_row,
                parent, false);
        final RowHolder holder = new RowHolder(rootView);
        // API 17 and up use leanback's browse-item highlight; older platforms fall back to
        // Hightlighter with the same zoom value.
        if (Build.VERSION.SDK_INT >= 17) {
            FocusHighlightHelper.setupBrowseItemFocusHighlight(holder.mItemBridgeAdapter,
                    mZoomIndex);
        } else {
            Hightlighter.setupGridItemFocusHighlight(holder.mItemBridgeAdapter, mZoomIndex);
        }

        // Every child selection in this row's grid goes through selectChildView, which decides
        // whether to report it.
        holder.mGridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                selectChildView(holder, view);
            }
        });

        holder.mItemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                // The click handler is attached only if a click listener is already set when the
                // item view is created, so a listener set later reaches only views created after
                // it.
                if (mOnItemClickedListener != null) {
                    final ItemBridgeAdapter.ViewHolder ibvh = viewHolder;
                    ibvh.getViewHolder().view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item is resolved through the grid when the click happens and
                            // reported with whatever row this holder has bound at that moment.
                            ItemBridgeAdapter.ViewHolder ibh =
                                    (ItemBridgeAdapter.ViewHolder) holder.mGridView
                                            .getChildViewHolder(ibvh.itemView);
                            if (mOnItemClickedListener != null) {
                                mOnItemClickedListener.onItemClicked(ibh.getItem(), holder.mRow);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAddPresenter(Presenter presenter, int type) {
                // Lets the grid's recycled pool keep up to 30 idle views for each item view type
                // the bridge adapter registers.
                holder.mGridView.getRecycledViewPool().setMaxRecycledViews(type, 30);
            }
        });
        return holder;
    }

    /**
     * A null view, meaning nothing is selected, is always reported as a null item; a real child is
     * reported with its item only while the holder's mSelected flag is true, otherwise the
     * selection is dropped.
     */
    protected void selectChildView(RowHolder holder, View view) {
        ItemBridgeAdapter.ViewHolder ibh = null;
        if (view != null) {
            ibh = (ItemBridgeAdapter.ViewHolder) holder.mGridView.getChildViewHolder(view);
        }
        if (view == null) {
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(null, holder.mRow);
            }
        } else if (holder.mSelected) {
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(ibh.getItem(), holder.mRow);
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        // Item must be a ListRow and the holder one made by onCreateViewHolder, or the casts
        // throw.
        ListRow row = (ListRow) item;
        RowHolder rowHolder = (RowHolder) holder;
        rowHolder.setRow(row);
    }

    /**
     * Unbinds the row view.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        ((RowHolder) holder).setRow(null);
        ((RowHolder) holder).mGridView.setAdapter(null);
    }

    /**
     * Sets the item selected listener.
     */
    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Gets the item selected listener.
     */
    public final OnItemSelectedListener getOnItemSelectedListener() {
        return mOnItemSelectedListener;
    }

    /**
     * Sets the item clicked listener.
     */
    public final void setOnItemClickedListener(OnItemClickedListener listener) {
        mOnItemClickedListener = listener;
    }

    /**
     * Gets the item clicked listener.
     */
    public final OnItemClickedListener getOnItemClickedListener() {
        return mOnItemClickedListener;
    }
}
