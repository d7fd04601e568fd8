/*
 * Shows the videos in one favourite folder as a two-column grid, fetched page by page. start packs
 * the member id, folder id and title into the intent, and onCreate reads them back, builds the
 * grid and sends the first request. Each request sets loading. VideoCallback clears it, then
 * replaces or extends the adapter's list and turns hasMore off once the last page arrives. The
 * public static methods give code outside the class the page counter, adapter, flags and request
 * call. onDestroy nulls the adapter, callback and loading view so that late responses no longer
 * touch the screen.
 */
package com.bilibili.tv.ui.usercenter.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bilibili.AcAnalytics;
import com.bilibili.BaseAdapter;
import com.bilibili.BaseViewHolder;
import com.bilibili.ClickListener;
import com.bilibili.CountFormatter;
import com.bilibili.DimenHelper;
import com.bilibili.FocusListener;
import com.bilibili.ImageLoader;
import com.bilibili.ImageUrlUtils;
import com.bilibili.PaddingDecoration;
import com.bilibili.ScrollLoadListener;
import com.bilibili.SearchedVideoListResponse;
import com.bilibili.VideoLoader;
import com.bilibili.api.BiliVideo;
import com.bilibili.api.base.Callback;
import com.bilibili.tv.BiliTVApplication;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.base.BaseActivity;
import com.bilibili.tv.ui.base.LoadingImageView;
import com.bilibili.tv.widget.DrawRelativeLayout;
import com.bilibili.tv.widget.ScalableImageView;

import java.util.ArrayList;
import java.util.List;

public class BoxListInfoActivity extends BaseActivity {
    private static final String MID_KEY = "mid";
    private static final String BOX_ID_KEY = "box_id";
    private static final String BOX_NAME_KEY = "box_name";

    /**
     * Number of grid columns, so the GridLayoutManager places items two per row.
     */
    private static final int SPAN_COUNT = 2;

    private VideoCallback videoCallback;

    private long memberId;
    private long boxId;

    /**
     * Page number starting at 1 and sent with each request; the callbacks treat page 1 as the
     * first load, the only one that may show the empty or error state.
     */
    private int page = 1;
    /**
     * Set in requestVideos and cleared by either callback handler.
     */
    private boolean loading;
    /**
     * Goes false once a page at or past the server's page count arrives, and nothing in this class
     * sets it back to true.
     */
    private boolean hasMore = true;

    private VideoLoader videoLoader;
    private VideoAdapter videoAdapter;
    private LoadingImageView loadingView;

    /**
     * Returns the current page and then advances it, e.g. with page 2 it returns 2 and leaves 3
     * for the next request.
     */
    public static int getAndIncrementPage(BoxListInfoActivity activity) {
        return activity.page++;
    }

    public static VideoAdapter getAdapter(BoxListInfoActivity activity) {
        return activity.videoAdapter;
    }

    public static void loadVideos(BoxListInfoActivity activity) {
        activity.requestVideos();
    }

    public static boolean isLoading(BoxListInfoActivity activity) {
        return activity.loading;
    }

    public static boolean hasMore(BoxListInfoActivity activity) {
        return activity.hasMore;
    }

    /**
     * The ids and title travel as intent extras under the keys above and are read back in
     * onCreate.
     */
    public static void start(Context context, long memberId, long boxId, String boxTitle) {
        Intent intent = new Intent(context, BoxListInfoActivity.class);
        intent.putExtra(MID_KEY, memberId);
        intent.putExtra(BOX_ID_KEY, boxId);
        intent.putExtra(BOX_NAME_KEY, boxTitle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertical_title_with_recycler_view);
        AcAnalytics.trackEvent("tv_myfavourite_fold_video_click");

        Intent intent = getIntent();
        // Without an intent the screen stays unbuilt: no title, adapter, loader or request is set
        // up.
        if (intent == null) return;
        final String title = intent.getStringExtra(BOX_NAME_KEY);
        // Missing extras fall back to 0 for both ids.
        memberId = intent.getLongExtra(MID_KEY, 0);
        boxId = intent.getLongExtra(BOX_ID_KEY, 0);

        TextView titleTextView = (TextView) findView(R.id.title);
        if (title != null) {
            titleTextView.setText(title);
        }

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        loadingView = LoadingImageView.attachTo((FrameLayout) findView(R.id.loading_view_content));

        VideoLoader.attach(getSupportFragmentManager());
        videoLoader = VideoLoader.get(getSupportFragmentManager());

        GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);

        videoAdapter = new VideoAdapter();

        recyclerView.setLayoutManager(layoutManager);
        // The grid itself takes no focus; focus goes to the cells, which make themselves focusable
        // in VideoViewHolder.
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        // Top, bottom and side padding and the spacing handed to PaddingDecoration are all read as
        // pixel sizes from dimension resources.
        int topPadding = DimenHelper.getPixelSize(R.dimen.px_20);
        int bottomPadding = DimenHelper.getPixelSize(R.dimen.px_60);
        int itemSpacing = DimenHelper.getPixelSize(R.dimen.px_70);
        int leftRightPadding = DimenHelper.getPixelSize(R.dimen.px_130);
        recyclerView.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
        ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).topMargin = 0;
        recyclerView.addItemDecoration(new PaddingDecoration(this, topPadding, itemSpacing));
        recyclerView.addOnScrollListener(new ScrollLoadListener(this, layoutManager));
        recyclerView.setAdapter(videoAdapter);

        // The callback must exist before requestVideos, which passes it to the loader; the loading
        // state is shown right after the request goes out.
        videoCallback = new VideoCallback();
        requestVideos();
        loadingView.showLoading();
    }

    /**
     * Receives each page's result; both handlers return early once onDestroy has nulled the
     * adapter or the loading view.
     */
    class VideoCallback implements Callback<SearchedVideoListResponse> {
        private VideoCallback() {}

        @Override
        public boolean isCancelled() {
            // Reports the request as cancelled after onDestroy, which is where the adapter becomes
            // null.
            return BoxListInfoActivity.this.videoAdapter == null;
        }

        @Override
        public void onError(VolleyError volleyError) {
            if (videoAdapter == null || loadingView == null) return;
            BoxListInfoActivity.this.loading = false;
            // An error on a later page keeps the videos already shown; only a failed first page
            // switches to the error view.
            if (page == 1) {
                loadingView.showError();
            }
        }

        @Override
        public void onSuccess(SearchedVideoListResponse response) {
            if (videoAdapter == null || loadingView == null) return;
            loading = false;
            loadingView.hideLoading();
            // A null response, a null list and an empty list all count as no data.
            boolean isListEmpty = response == null || response.videos == null || response.videos.size() == 0;
            if (isListEmpty) {
                // Past page 1 an empty result leaves the list and hasMore as they are.
                if (page == 1) {
                    loadingView.showEmpty();
                    loadingView.setEmptyText(R.string.nothing_show);
                }
                return;
            }
            if (videoAdapter == null) return;
            loading = false;
            // Example: with mPageCount 3, page 3 or any higher page turns hasMore off, so no
            // further pages are expected.
            if (page >= response.mPageCount) {
                BoxListInfoActivity.this.hasMore = false;
            }
            // The first page replaces the list, and later pages are added after it.
            if (page == 1) {
                videoAdapter.setVideos(response.videos);
            } else {
                videoAdapter.appendVideos(response.videos);
            }
        }
    }

    /**
     * Uses the current page without changing it; advancing the page happens through
     * getAndIncrementPage.
     */
    private void requestVideos() {
        loading = true;
        videoLoader.request(memberId, boxId, 0, null, null, page, videoCallback);
    }

    @Override
    protected void onDestroy() {
        // Nulling these before super makes isCancelled return true and turns the callback handlers
        // into no-ops for responses that arrive late.
        videoAdapter = null;
        videoCallback = null;
        loadingView = null;
        super.onDestroy();
    }

    /**
     * Binds BiliVideo entries to grid cells; the list starts empty and changes only through
     * setVideos and appendVideos.
     */
    public static class VideoAdapter extends BaseAdapter<BaseViewHolder> {
        private List<BiliVideo> videos = new ArrayList<>();

        private VideoAdapter() {}

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return VideoViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Only VideoViewHolder cells are bound; any other holder is left untouched.
            if (!(holder instanceof VideoViewHolder)) return;
            BiliVideo video = videos.get(position);
            // Each text is filled only when its field is non-null; author, plays and danmaku get a
            // label from resources in front, and both counts run through CountFormatter.
            if (video.mTitle != null) {
                ((VideoViewHolder) holder).title.setText(video.mTitle);
            }
            if (video.mAuthor != null) {
                ((VideoViewHolder) holder).upName.setText(DimenHelper.getString(R.string.video_info_up) + video.mAuthor);
            }
            if (video.mPlays != null) {
                ((VideoViewHolder) holder).playCount.setText(DimenHelper.getString(R.string.video_info_play) + CountFormatter.format(video.mPlays));
            }
            if (video.mDanmakus != null) {
                ((VideoViewHolder) holder).danmakuCount.setText(DimenHelper.getString(R.string.video_info_danmaku) + CountFormatter.format(video.mDanmakus));
            }
            // The cover address is turned into a thumbnail URL using the application context
            // before the image is loaded.
            if (video.mCover != null) {
                ImageLoader.getInstance().displayImage(ImageUrlUtils.toThumbnailUrl(BiliTVApplication.getInstance().getApplicationContext(),
                        video.mCover), ((VideoViewHolder) holder).cover);
            }
            ((VideoViewHolder) holder).itemView.setOnFocusChangeListener(new FocusListener(this, holder));
            ((VideoViewHolder) holder).itemView.setOnClickListener(new ClickListener(this, video));
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public int getItemViewType() {
            return 0;
        }

        /**
         * Keeps the given list itself as the backing list and redraws every cell.
         */
        private void setVideos(List<BiliVideo> videos) {
            this.videos = videos;
            notifyDataSetChanged();
        }

        private void appendVideos(List<BiliVideo> videos) {
            // New items start at the old size, e.g. with 20 videos shown the appended ones begin
            // at index 20.
            int startIndex = this.videos.size();
            this.videos.addAll(videos);
            notifyItemsInserted(startIndex);
        }
    }

    /**
     * Holds the views of one video cell and makes the cell focusable for key navigation.
     */
    public static class VideoViewHolder extends BaseViewHolder {
        public ScalableImageView cover;
        public TextView title;
        public TextView upName;
        public TextView playCount;
        public TextView danmakuCount;
        public DrawRelativeLayout container;

        public ImageView tagIcon;
        public TextView tagText;

        public static VideoViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_video_info, parent, false);
            return new VideoViewHolder(itemView);
        }

        public VideoViewHolder(View view) {
            super(view);
            cover = (ScalableImageView) findView(view, R.id.img);
            title = (TextView) findView(view, R.id.title);
            upName = (TextView) findView(view, R.id.up);
            playCount = (TextView) findView(view, R.id.play);
            danmakuCount = (TextView) findView(view, R.id.danmaku);
            tagIcon = (ImageView) findView(view, R.id.tag);
            tagText = (TextView) findView(view, R.id.tag_text);
            // The inflated root is cast to DrawRelativeLayout, so the item layout's root has to be
            // of that type.
            container = (DrawRelativeLayout) view;
            container.setUpDrawable(R.drawable.shadow_white_rect_with_foreground);
            view.setFocusable(true);
        }
    }
}
