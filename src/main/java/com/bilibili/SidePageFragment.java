/*
 * Base for the side browser's video grids. Subclasses supply only load(page, callback); the
 * fragment keeps the video list, the loaded-page counter and the page total, and it asks for the
 * next page when binding reaches the last two rows. Each request gets a new Callback stored in
 * mPending, so the answer to a superseded request counts as cancelled and never touches the list.
 * reload resets all of this and runs once the view exists.
 */
package com.bilibili;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bilibili.api.BiliVideo;
import com.bilibili.tv.PlayerActivity;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.base.LoadingImageView;
import com.bilibili.tv.ui.side.SideRecyclerView;
import com.bilibili.tv.ui.side.SideRightGridLayoutManger;
import com.bilibili.tv.widget.DrawRelativeLayout;
import com.bilibili.tv.widget.ScalableImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the side browser: a grid of videos, four a row, loaded a page at a time as the focus
 * nears the end; a video opens the player.
 */
public abstract class SidePageFragment extends BaseFragment {
    private static final int COLUMNS = 4;

    private final List<BiliVideo> mVideos = new ArrayList<BiliVideo>();
    private final VideoAdapter mAdapter = new VideoAdapter();
    private SideRecyclerView mRecyclerView;
    private LoadingImageView mLoadingView;
    /**
     * mPage counts the pages loaded so far and mPages is the total from the last answer; mPages
     * starts at 1 so that the first request can go out.
     */
    private int mPage;
    private int mPages = 1;
    /**
     * True while a request is out, so that binding many rows near the end sends only one request.
     */
    private boolean mLoading;
    private Callback mPending;

    /** Drops the pages of one kind that a fragment manager kept from an earlier screen. */
    static void removeAll(FragmentManager fm, Class<? extends Fragment> kind) {
        // The null check covers a manager with no fragment list; each match is removed at once,
        // even if the state has been saved.
        if (fm.getFragments() == null)
            return;
        for (Fragment fragment : fm.getFragments()) {
            if (kind.isInstance(fragment))
                fm.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_side_page, container, false);
        mRecyclerView = findView(root, R.id.recycler_view);
        mRecyclerView.setLayoutManager(new SideRightGridLayoutManger(getActivity(), COLUMNS));
        mRecyclerView.addItemDecoration(new SpacingDecoration(getActivity(), DimenHelper.getPixelSize(R.dimen.px_20)));
        mRecyclerView.setAdapter(mAdapter);
        mLoadingView = LoadingImageView.attachTo(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here, after onCreateView has set up mLoadingView and the adapter
        // that reload uses.
        reload();
    }

    /** Loads the first page again, replacing the grid. */
    public void reload() {
        // Clearing and notifying first keeps the adapter from binding old positions; loadNext then
        // puts a new Callback in mPending, so any answer still coming for the old list is dropped
        // through isCancelled.
        mVideos.clear();
        mAdapter.notifyDataSetChanged();
        mPage = 0;
        mPages = 1;
        mLoadingView.showLoading();
        mLoading = false;
        loadNext();
    }

    private void loadNext() {
        // Stops while a load is out or once every page is in: after page 3 of 3, mPage is 3 and
        // mPages is 3, so nothing is requested.
        if (mLoading || mPage >= mPages)
            return;
        mLoading = true;
        mPending = new Callback();
        // Pages are counted from 1, so the first call asks for page 1.
        load(mPage + 1, mPending);
    }

    /** Asks for a page of this page's videos; the callback takes them with the page count. */
    protected abstract void load(int page, Callback callback);

    /** Whether the focus may move right: not from a row's last video, nor from the last one. */
    public boolean canMoveRight() {
        // With nothing focused in the grid, moving right is allowed.
        View focused = mRecyclerView == null ? null : mRecyclerView.getFocusedChild();
        if (focused == null)
            return true;
        int position = mRecyclerView.getChildAdapterPosition(focused);
        // With four columns, positions 3 and 7 end a row and block; with 10 videos, position 9 is
        // the last one and blocks too.
        return position % COLUMNS != COLUMNS - 1 && position + 1 < mVideos.size();
    }

    /** Takes a loaded page. */
    protected class Callback implements com.bilibili.api.base.Callback<List<BiliVideo>> {
        /**
         * Stays one page when the answer sets no count; setPageCount raises 0 or a negative total
         * to 1.
         */
        int mPageCount = 1;

        public void setPageCount(int pages) {
            mPageCount = Math.max(1, pages);
        }

        @Override
        public boolean isCancelled() {
            // Cancelled once the view is gone or a newer request has replaced this one in
            // mPending.
            return getView() == null || this != mPending;
        }

        @Override
        public void onError(VolleyError error) {
            // mPage does not advance, so the next bind near the end asks for the same page again;
            // the error image shows only when nothing has loaded yet.
            mLoading = false;
            if (mVideos.isEmpty())
                mLoadingView.showError();
        }

        @Override
        public void onSuccess(List<BiliVideo> videos) {
            mLoading = false;
            mPage++;
            // The total is replaced on every answer, so a smaller count stops later loads.
            mPages = mPageCount;
            // start marks where the new rows begin, so only they are announced: 20 held plus 20
            // arrived inserts positions 20 to 39.
            int start = mVideos.size();
            if (videos != null)
                mVideos.addAll(videos);
            // A null or empty first page shows the empty state; an empty later page leaves the
            // grid as it is.
            if (mVideos.isEmpty()) {
                mLoadingView.showEmpty();
            } else {
                mLoadingView.hideLoading();
                mAdapter.notifyItemRangeInserted(start, mVideos.size() - start);
            }
        }
    }

    /** A callback of another answer that hands the videos it carries on to a page's callback. */
    protected abstract static class Forward<T> implements com.bilibili.api.base.Callback<T> {
        /**
         * A subclass's onSuccess unpacks its answer and passes the page count and the list to
         * target; cancellation and errors go straight through.
         */
        protected final Callback target;

        protected Forward(Callback target) {
            this.target = target;
        }

        @Override
        public boolean isCancelled() {
            return target.isCancelled();
        }

        @Override
        public void onError(VolleyError error) {
            target.onError(error);
        }
    }

    private class VideoAdapter extends BaseAdapter<BaseViewHolder> {
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_video_info, parent, false);
            ((DrawRelativeLayout) view).setUpDrawable(R.drawable.shadow_white_rect_with_foreground);
            view.setFocusable(true);
            return new BaseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            final BiliVideo video = mVideos.get(position);
            ((TextView) BaseViewHolder.findView(holder.itemView, R.id.title)).setText(video.mTitle);
            ((TextView) BaseViewHolder.findView(holder.itemView, R.id.up)).setText(getString(R.string.video_info_up) + video.mAuthor);
            ((TextView) BaseViewHolder.findView(holder.itemView, R.id.play)).setText(getString(R.string.video_info_play) + CountFormatter.format(video.mPlays));
            ((TextView) BaseViewHolder.findView(holder.itemView, R.id.danmaku)).setText(getString(R.string.video_info_danmaku) + CountFormatter.format(video.mDanmakus));
            if (video.mCover != null)
                ImageLoader.getInstance().displayImage(ImageUrlUtils.toThumbnailUrl(getActivity(), video.mCover),
                        (ScalableImageView) BaseViewHolder.findView(holder.itemView, R.id.img));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(PlayerActivity.createIntent(getActivity(), video.mAvid, video.mTitle));
                }
            });
            // Binding any of the last eight positions (two rows of four) asks for the next page:
            // with 20 videos, binding position 12 or later triggers it.
            if (position >= mVideos.size() - COLUMNS * 2)
                loadNext();
        }

        @Override
        public int getItemCount() {
            return mVideos.size();
        }

        @Override
        public int getItemViewType() {
            return 0;
        }
    }
}
