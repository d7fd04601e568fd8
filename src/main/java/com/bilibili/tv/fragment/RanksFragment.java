/*
 * Shows two fixed tiles in the padded grid, built from parallel static arrays of labels and images
 * plus actions from RankListActivity. RankCardPresenter tints each card's large view when its
 * holder is created and fills in text, image and action on bind.
 */
package com.bilibili.tv.fragment;

import android.os.Bundle;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.tv.R;
import com.bilibili.tv.RankListActivity;
import com.bilibili.tv.app.ActionViewHolder;

public class RanksFragment extends HorizontalGridFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mGridView.setClipChildren(false);
        ArrayObjectAdapter oadapter = new ArrayObjectAdapter(new RankCardPresenter());
        // actions needs at least ranks.length entries, since the loop indexes it with the same i.
        Runnable actions[] = RankListActivity.getActions(getActivity());
        for (int i = 0; i < ranks.length; i++) {
            oadapter.add(new GridItem(ranks[i], images[i], actions[i]));
        }
        ItemBridgeAdapter adapter = new ItemBridgeAdapter(oadapter);
        // Focus highlight index 1 instead of the default 3.
        setAdpapter(adapter, 1);
    }

    /**
     * Entry i of ranks and images, together with actions[i], makes tile i.
     */
    static String[] ranks = {"最热门", "排行榜"};
    static int[] colors = {-748446, -2245816};
    static int[] images = {R.drawable.ic_hot, R.drawable.ic_rank};

    class RankCardPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ranks, parent, false);
            View large = rootView.findViewById(R.id.large);
            // The colour follows the order holders are created, not the item bound: the first gets
            // colors[0], the second colors[1], the third colors[0] again, and onBindViewHolder
            // leaves it unchanged on rebinding.
            large.setBackgroundColor(colors[position++ % colors.length]);
            return new ActionViewHolder(rootView);
        }

        /**
         * Counts holders created by this presenter instance; a new presenter is made each time the
         * view is created.
         */
        private int position;

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object o) {
            GridItem item = (GridItem) o;
            ((TextView) viewHolder.view.findViewById(R.id.text)).setText(item.text);
            ((ImageView) viewHolder.view.findViewById(R.id.image)).setImageResource(item.image);
            ((ActionViewHolder) viewHolder).setAction(item.action);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ((ActionViewHolder) viewHolder).setAction(null);
        }
    }
}
