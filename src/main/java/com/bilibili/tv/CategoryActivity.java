/*
 * Shows one major category as a vertical list of its subcategories beside a content frame that
 * holds the selected subcategory's video fragment. onCreate reads the major tid from the intent,
 * looks up its metadata, fills SubCategoryAdapter with one CategoryRow per child and opens page 0.
 * A click on a title goes from TitleClickListener through the adapter's listener to
 * setCurrentPage, which marks the row selected, updates the title and swaps in a new
 * VideoItemsFragment. Each fragment reports the start and end of its load to mCallback, which
 * shows and hides the progress indicator.
 */
package com.bilibili.tv;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.OnItemClickedListener;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.tv.app.ArrayAdapter;
import com.bilibili.tv.fragment.LoadCallback;
import com.bilibili.tv.fragment.VideoItemsFragment;

import tv.danmaku.bili.api.BiliApi;
import tv.danmaku.bili.api.category.CategoryManager;
import tv.danmaku.bili.api.category.CategoryMeta;

public class CategoryActivity extends AppActivity {

    private static final String BUNDLE_MAJOR_TID = "major_tid";
    private static final String TAG = "Category";

    private BiliApi.ListOrder mListOrder = BiliApi.ListOrder.LOCAL_DEFAULT;

    private VerticalGridView mList;
    private int mMajorTid;
    private CategoryMeta mMajorMeta;
    /**
     * Starts at -1 so the first setCurrentPage(0) is not skipped as a repeat.
     */
    private int mCurrentPosition = -1;

    /**
     * onCreate reads the tid back under BUNDLE_MAJOR_TID.
     */
    public static Intent createIntent(Context context, int tid) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra(BUNDLE_MAJOR_TID, tid);
        return intent;
    }

    LoadCallback mCallback = new LoadCallback() {
        @Override
        public void onStart() {
            showProgress();
        }

        @Override
        public void onComplete() {
            hideProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // A missing extra falls back to tid 0.
        mMajorTid = getIntent().getIntExtra(BUNDLE_MAJOR_TID, 0);
        mMajorMeta = CategoryManager.getCategoryMeta(mMajorTid);
        setTitle(mMajorMeta.mNameResId);
        mList = (VerticalGridView) findViewById(R.id.categories_list);
        // The adapter must be attached first, because setCurrentPage reads it back from mList.
        setupAdpater();
        setCurrentPage(0);
    }

    private void setCurrentPage(int index) {
        // Choosing the page already shown does nothing, so its fragment is not rebuilt.
        if (mCurrentPosition != index) {
            SubCategoryAdapter adapter = (SubCategoryAdapter) mList.getAdapter();
            // An index past the end, such as 0 when the category has no children, leaves the
            // screen unchanged and mCurrentPage at -1.
            if (index < adapter.getItemCount()) {
                Fragment content = adapter.getContent(index);
                // Joins the major and sub names with '>', e.g. names A and B give "A>B".
                CharSequence title = getText(mMajorMeta.mNameResId) + ">" + adapter.getTitle(index);
                setTitle(title);
                adapter.setSelectedPosition(index);
                if (content != null) {
                    // commitAllowingStateLoss lets the swap go through even after the activity's
                    // state has been saved.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, content).commitAllowingStateLoss();
                }
                mCurrentPosition = index;
            }
        }
    }

    private void setupAdpater() {
        SubCategoryAdapter adapter = new SubCategoryAdapter(getApplicationContext());
        adapter.setOnItemClickedListener(new OnItemClickedListener() {
            @Override
            public void onItemClicked(Object item, Row row) {
                // The item passed is the boxed position, not a row, as TitleClickListener sends
                // it.
                int pos = (Integer) item;
                setCurrentPage(pos);
            }
        });
        // Notify-on-change is off for the loop and turned back on before the adapter is attached.
        adapter.setNotifyOnChange(false);
        for (CategoryMeta cat : mMajorMeta.getChildrenArray()) {
            adapter.add(new CategoryRow(cat));
        }
        adapter.setNotifyOnChange(true);
        mList.setAdapter(adapter);
    }

    @Override
    protected String getPageName() {
        return "Category";
    }

    /**
     * Holds the title view of one row; its focus listener does nothing.
     */
    static class RowHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener{
        TextView text;

        public RowHolder(View v) {
            super(v);
            text = (TextView) v.findViewById(R.id.text);
            text.setOnFocusChangeListener(this);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }


    /**
     * Keeps the selected row through each row's mSelected flag and binds that row's title larger.
     */
    static class SubCategoryAdapter extends ArrayAdapter<CategoryRow, RowHolder> {

        LayoutInflater mInflater;
        OnItemClickedListener mClick;

        public SubCategoryAdapter(Context context) {
            super(context);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            CategoryRow item = getItem(position);
            // The id is the subcategory tid that CategoryRow passes to Row's constructor.
            return item.getId();
        }

        /**
         * Builds a new fragment on every call rather than reusing one.
         */
        public Fragment getContent(int position) {
            CategoryRow item = getItem(position);
            return item.getContent();
        }

        public CharSequence getTitle(int position) {
            CategoryRow row = getItem(position);
            return row.getHeaderItem().getName();
        }


        @Override
        public void onBindViewHolder(RowHolder vh, int position) {
            CategoryRow item = getItem(position);
            vh.text.setText(item.getHeaderItem().getName());
            // The position stored in the tag is what TitleClickListener reads back on click.
            vh.text.setTag(Integer.valueOf(position));
            vh.text.setSelected(item.mSelected);
            // Selected titles use px50 and the others px40, read as pixels and applied in pixel
            // units.
            int size = getContext().getResources().getDimensionPixelSize(item.mSelected ? R.dimen.px50 : R.dimen.px40);
            vh.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = mInflater.inflate(R.layout.layout_category_title, parent, false);
            RowHolder vh = new RowHolder(view);
            // The listener keeps a reference to this adapter, so it sees a click listener set
            // later through setOnItemClickedListener.
            vh.text.setOnClickListener(new TitleClickListener(this));
            return vh;
        }

        public void setOnItemClickedListener(OnItemClickedListener click) {
            mClick = click;
        }

        /**
         * Leaves at most one row selected, none if the position is out of range, then rebinds
         * every row to update highlight and size.
         */
        public void setSelectedPosition(int position) {
            for (int i = 0; i < getItemCount(); i++) {
                CategoryRow row = getItem(i);
                row.mSelected = i == position;
            }
            notifyDataSetChanged();
        }

        static class TitleClickListener implements View.OnClickListener {
            final CategoryActivity.SubCategoryAdapter mAdapter;

            TitleClickListener(CategoryActivity.SubCategoryAdapter subCategoryAdapter) {
                mAdapter = subCategoryAdapter;
            }

            @Override
            public void onClick(View v) {
                int pos = ((Integer) v.getTag()).intValue();
                // Clicks that arrive before a listener is set are ignored.
                if (mAdapter.mClick != null) {
                    mAdapter.mClick.onItemClicked(Integer.valueOf(pos), mAdapter.getItem(pos));
                }
            }
        }
    }

    /**
     * Inner rather than static, because it uses the activity's getString and mCallback.
     */
    class CategoryRow extends Row {
        CategoryMeta mCat;
        boolean mSelected;

        public CategoryRow(CategoryMeta category) {
            super(category.mTid, new HeaderItem(getString(category.mNameResId), null));
            mCat = category;
        }

        public Fragment getContent() {
            // Each call makes a fresh fragment for this subcategory's tid, wired to the activity's
            // progress callback.
            VideoItemsFragment fragment = VideoItemsFragment.newInstance(mCat.mTid);
            fragment.setLoadCallback(mCallback);
            return fragment;
        }
    }

}
