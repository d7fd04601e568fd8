/*
 * Fills a two-row horizontal grid with one tile per root child category, plus three fixed shortcut
 * tiles inserted among them. Each tile carries a Runnable that its ActionViewHolder keeps while
 * bound. GridItemPresenter colours the image background from a hash of the tile's text, so the
 * same label always gets the same colour.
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

import com.bilibili.tv.CategoryActivity;
import com.bilibili.tv.PromoActivity;
import com.bilibili.tv.R;
import com.bilibili.tv.SearchActivity;
import com.bilibili.tv.TimeLineActivity;
import com.bilibili.tv.app.ActionViewHolder;
import com.bilibili.tv.app.StartActivityAction;

import java.util.ArrayList;

import tv.danmaku.bili.api.category.CategoryManager;
import tv.danmaku.bili.api.category.CategoryMeta;

public class CategoriesFragment extends HorizontalGridFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Padding and item margin were already set by HorizontalGridFragment.onCreateView, which
        // runs before this method.
        mGridView.setNumRows(2);
        mGridView.setClipChildren(false);
        ArrayObjectAdapter objectAdapter = new ArrayObjectAdapter(new GridItemPresenter());
        ArrayList<CategoryMeta> list = CategoryManager.getRootCategoryMeta().getChildrenArray();
        for (CategoryMeta meta : list) {
            objectAdapter.add(new CategoryItem(meta));
        }
        // These inserts run after every category tile is added, so indexes count within the final
        // list: search goes to 0, the next tile to 1, and the third to 3, after the first
        // category. At least one category is needed, otherwise index 3 is past the end and the add
        // throws.
        objectAdapter.add(0, new GridItem("搜索", R.drawable.ic_class_search, SearchActivity.getStartAction(getActivity())));
        objectAdapter.add(1, new GridItem("新番专题", R.drawable.ic_class_sp, PromoActivity.getStartAction(getActivity())));
        objectAdapter.add(3, new GridItem("放送时间表", R.drawable.ic_class_datalist, TimeLineActivity.getStartAction(getActivity())));
        ItemBridgeAdapter adapter = new ItemBridgeAdapter(objectAdapter);
        // Also installs the grid focus highlight with the default index of 3.
        setAdpapter(adapter);
    }

    /**
     * Tile background colours; onBindViewHolder picks one from each tile's text.
     */
    static int[] colors = new int[]{-748446, -9390965, -8210482, -3182398,
            -2245816, -5584807, -1934486, -6457374, -10663621};

    class CategoryItem extends GridItem {
        public CategoryItem(String text, int image, Runnable action) {
            super(text, image, action);
        }

        public CategoryItem(CategoryMeta meta) {
            // Label from the category's name resource, its home-page drawable, and an action that
            // opens CategoryActivity for the category's tid.
            this(getString(meta.mNameResId), meta.mHomePageDrawableResId, getAction(meta));
        }
    }

    private StartActivityAction getAction(CategoryMeta meta) {
        return new StartActivityAction(getActivity(), CategoryActivity.createIntent(getActivity(), meta.mTid));
    }

    class GridItemPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category_small, parent, false);
            return new ActionViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object o) {
            GridItem item = (GridItem) o;
            ImageView image = (ImageView) viewHolder.view.findViewById(R.id.image);
            ((TextView) viewHolder.view.findViewById(R.id.text)).setText(item.text);
            image.setImageResource(item.image);
            // Masking with Integer.MAX_VALUE clears the sign bit so the modulo is never negative:
            // a hash of -5 becomes 2147483643, and 2147483643 % 9 is 6.
            image.setBackgroundColor(colors[(item.text.hashCode() & Integer.MAX_VALUE) % colors.length]);
            ((ActionViewHolder) viewHolder).setAction(item.action);
        }

        /**
         * Clears the tile's action from the holder when the view is unbound.
         */
        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ((ActionViewHolder) viewHolder).setAction(null);
        }
    }
}
