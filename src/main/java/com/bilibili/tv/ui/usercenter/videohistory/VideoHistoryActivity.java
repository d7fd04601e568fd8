/*
 * Shows the viewer's watch history as a two-column grid of cover, title and viewed time, merged
 * from a remote fetch and the local history database. onCreate logs analytics, sets up the grid
 * and loading view, then calls loadHistory. If a user is signed in, VideoListCallback first puts
 * the remote list into the shared videoList. Whether that fetch succeeds or fails, LoadHistoryTask
 * then merges local rows into videoList off the main thread, sorts it with viewAtComparator and
 * hands it to HistoryAdapter. onDestroy nulls adapter and loadingView, and every callback checks
 * them before touching the UI.
 */
package com.bilibili.tv.ui.usercenter.videohistory;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bilibili.VideoDetailList;
import com.bilibili.AccountManager;
import com.bilibili.api.BiliVideoDetail;
import com.bilibili.api.base.Callback;
import com.bilibili.ImageUrlUtils;
import com.bilibili.Analytics;
import com.bilibili.HistoryDatabase;
import com.bilibili.BaseViewHolder;
import com.bilibili.BaseAdapter;
import com.bilibili.ItemSpacingDecoration;
import com.bilibili.ViewAtComparator;
import com.bilibili.HistoryFetcher;
import com.bilibili.DimenHelper;
import com.bilibili.ImageLoader;
import com.bilibili.TaskRunner;
import com.bilibili.tv.BiliTVApplication;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.base.BaseActivity;
import com.bilibili.tv.ui.base.LoadingImageView;
import com.bilibili.tv.widget.DrawRelativeLayout;
import com.bilibili.tv.widget.ScalableImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoHistoryActivity extends BaseActivity {
 /**
  * Key for the caller's entry point; start() writes the same literal string, and onCreate matches
  * values 1 and 2, the same as FROM_HOME and FROM_USER_CENTER.
  */
 public static final String EXTRA_FROM_TYPE = "fromType";
 public static final int FROM_HOME = 1;
 public static final int FROM_USER_CENTER = 2;
 private static final int SPAN_COUNT = 2;
 /**
  * One comparator shared by all instances, used only to order videoList once the merge is done.
  */
 private static Comparator<BiliVideoDetail> viewAtComparator = new ViewAtComparator();
 private VideoHistoryActivity.HistoryAdapter adapter;
 private HistoryFetcher historyFetcher;
 private LoadingImageView loadingView;
 /**
  * Working list shared across threads and steps: the remote callback may replace it, the
  * background task rewrites it in place, and the adapter ends up holding this same reference.
  */
 private List<BiliVideoDetail> videoList = new ArrayList();

 /**
  * Callers pass FROM_HOME or FROM_USER_CENTER; any other value only means no pageview event is
  * logged.
  */
 public static void start(Context context, int fromType)
 {
   Intent intent = new Intent(context, VideoHistoryActivity.class);
   intent.putExtra("fromType", fromType);
   context.startActivity(intent);
 }

 @Override
 public void onCreate(Bundle savedInstanceState)
 {
   super.onCreate(savedInstanceState);
   setContentView(R.layout.activity_vertical_title_with_recycler_view);
   String action;
   if (AccountManager.isLogin(BiliTVApplication.getInstance().getApplicationContext()))
     action = "1";
   else
     action = "2";
   Analytics.trackEvent("tv_my_history_click", new String[] { "action", action });
   Intent intent = getIntent();
   if (intent != null)
   {
     String from;
     // A missing extra reads as 0, goes to the default branch and logs nothing.
     switch (intent.getIntExtra("fromType", 0))
     {
     default:
       break;
     case 1:
       from = "首页";
       Analytics.trackEvent("tv_history_pageview", new String[] { "from", from });
       break;
     case 2:
       from = "个人中心";
       Analytics.trackEvent("tv_history_pageview", new String[] { "from", from });
       break;
     }
   }
   ((TextView)findView(R.id.title)).setText(getString(R.string.my_history));
   RecyclerView recyclerView = (RecyclerView)findView(R.id.recycler_view);
   this.loadingView = LoadingImageView.wrap((FrameLayout)findView(R.id.loading_view_content));
   this.historyFetcher = HistoryFetcher.create(getSupportFragmentManager());
   // The column count equals SPAN_COUNT.
   GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
   this.adapter = new VideoHistoryActivity.HistoryAdapter();
   recyclerView.setLayoutManager(layoutManager);
   // The grid itself does not take focus, so D-pad focus goes to the item views, which VideoHolder
   // makes focusable.
   recyclerView.setFocusable(false);
   int px20 = DimenHelper.getPixelSize(R.dimen.px_20);
   int px60 = DimenHelper.getPixelSize(R.dimen.px_60);
   int px70 = DimenHelper.getPixelSize(R.dimen.px_70);
   int px130 = DimenHelper.getPixelSize(R.dimen.px_130);
   recyclerView.setPadding(px130, px20, px130, px60);
   ((LinearLayout.LayoutParams)recyclerView.getLayoutParams()).topMargin = 0;
   recyclerView.addItemDecoration(new ItemSpacingDecoration(this, px20, px70));
   recyclerView.setAdapter(this.adapter);
   // The local task posts its result to the main thread after onCreate returns, so on that path
   // show() below always runs before the task calls hide().
   loadHistory();
   this.loadingView.show();
 }

 @Override
 protected void onDestroy()
 {
   // Nulling these works as a cancel flag: isCancelled then returns true, both fetch callbacks
   // return early, and showHistory skips all UI work.
   this.adapter = null;
   this.loadingView = null;
   super.onDestroy();
 }

 // Fetches the remote history first when signed in, then merges it with the local one
 private void loadHistory()
 {
   // A null manager or null user skips the remote fetch and loads only the local history.
   AccountManager accountManager = AccountManager.getInstance(getApplicationContext());
   if ((accountManager != null) && (accountManager.getUser() != null))
     this.historyFetcher.fetch(new VideoListCallback());
   else
     loadLocalHistory();
 }

 private void loadLocalHistory()
 {
   // The activity is the task's only parameter, which queryHistory reads back as contexts[0].
   TaskRunner.execute(new LoadHistoryTask(), new Context[] { this });
 }

 class LoadHistoryTask extends AsyncTask
 {
   private LoadHistoryTask()
   {
   }

   @Override
   protected Object doInBackground(Object[] params)
   {
     // The cast holds because loadLocalHistory always passes a Context[].
     return queryHistory((Context[])params);
   }

   @Override
   protected void onPostExecute(Object result)
   {
     // showHistory works from the shared videoList; queryHistory always returns null here.
     showHistory((VideoDetailList)result);
   }

   /**
    * Runs on the worker thread. Any remote entries already in videoList survive a database failure
    * or an empty table; they are still sorted and shown.
    */
   protected VideoDetailList queryHistory(Context... contexts)
   {
     Context context = contexts[0];
     if (context != null)
     {
       VideoDetailList history;
       try
       {
         history = new HistoryDatabase(context).getAll();
       }
       catch (SQLiteException e)
       {
         // An SQLiteException counts as "no local history" instead of failing the screen.
         e.printStackTrace();
         history = null;
       }
       if (history != null)
       {
         List<BiliVideoDetail> list = history.mList;
         if ((list != null) && (!list.isEmpty()))
         {
           // Merge by video id, keeping the most recently viewed entry
           SparseArray<BiliVideoDetail> array = new SparseArray<>();
           // If two local rows share an mAvid, the later one in the list overwrites the earlier.
           for (BiliVideoDetail detail : list)
             array.put(detail.mAvid, detail);
           // Example: local avid 10 viewed at 100 and remote avid 10 viewed at 200 keeps the
           // remote entry; a remote avid 11 with no local row is added as is.
           for (BiliVideoDetail detail : VideoHistoryActivity.this.videoList)
           {
             int index = array.indexOfKey(detail.mAvid);
             if (index < 0)
             {
               array.put(detail.mAvid, detail);
               continue;
             }
             if (array.valueAt(index).mViewAt < detail.mViewAt)
               array.setValueAt(index, detail);
           }
           // SparseArray iterates in ascending mAvid order, so the list is ordered by id until the
           // sort below.
           VideoHistoryActivity.this.videoList.clear();
           for (int i = 0; i < array.size(); i++)
             VideoHistoryActivity.this.videoList.add(array.valueAt(i));
         }
       }
       // The sort also runs when there is no local data, so a remote-only list is still ordered.
       Collections.sort(VideoHistoryActivity.this.videoList, VideoHistoryActivity.viewAtComparator);
     }
     return null;
   }

   protected void showHistory(VideoDetailList result)
   {
     super.onPostExecute(result);
     // Skips the UI when the activity has been destroyed or is finishing.
     if ((VideoHistoryActivity.this.adapter != null) && (!VideoHistoryActivity.this.isFinishing()) && (VideoHistoryActivity.this.loadingView != null))
     {
       VideoHistoryActivity.this.loadingView.hide();
       // An empty list is still passed to the adapter, so the grid is cleared behind the empty
       // message.
       if (VideoHistoryActivity.this.videoList.isEmpty())
       {
         VideoHistoryActivity.this.loadingView.showEmpty();
         VideoHistoryActivity.this.loadingView.showMessage(R.string.nothing_show);
       }
       if (VideoHistoryActivity.this.adapter != null)
         VideoHistoryActivity.this.adapter.setVideos(VideoHistoryActivity.this.videoList);
     }
   }
 }

 class VideoListCallback 
   implements Callback<VideoDetailList>
 {
   private VideoListCallback()
   {
   }

   @Override
   public void onError(VolleyError error)
   {
     // A remote failure falls back to local history alone.
     if ((VideoHistoryActivity.this.adapter != null) && (VideoHistoryActivity.this.loadingView != null))
       VideoHistoryActivity.this.loadLocalHistory();
   }

   @Override
   public void onSuccess(VideoDetailList result) {
       if ((VideoHistoryActivity.this.adapter == null) || (VideoHistoryActivity.this.loadingView == null))
           return;

       // On a null result or null list, videoList stays as it was (empty at first) and the local
       // merge still runs.
       if ((result != null) && (result.mList != null))
           VideoHistoryActivity.this.videoList = result.mList;

       VideoHistoryActivity.this.loadLocalHistory();
   }

 @Override
 public boolean isCancelled()
 {
   // The fetcher is cancelled once onDestroy has cleared the adapter.
   return VideoHistoryActivity.this.adapter == null;
 }
 }

 public static class HistoryAdapter extends BaseAdapter<BaseViewHolder>
 {
   /**
    * Static, so it is shared by every adapter; it is used only from onBindViewHolder on the main
    * thread.
    */
   private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
   private List<BiliVideoDetail> videos = new ArrayList();

   private HistoryAdapter()
   {
   }

   @Override
   public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
   {
     return VideoHistoryActivity.VideoHolder.create(parent);
   }

   @Override
   public void onBindViewHolder(BaseViewHolder holder, int position)
   {
     if ((holder instanceof VideoHistoryActivity.VideoHolder))
     {
       BiliVideoDetail detail = this.videos.get(position);
       if (detail.mCover != null)
       {
         ImageLoader imageLoader = ImageLoader.getInstance();
         Context context = BiliTVApplication.getInstance().getApplicationContext();
         String cover = detail.mCover;
         imageLoader.display(ImageUrlUtils.getUrl(context, cover), ((VideoHistoryActivity.VideoHolder)holder).cover);
       }
       if (detail.mTitle != null)
         ((VideoHistoryActivity.VideoHolder)holder).titleView.setText(detail.mTitle);
       TextView subTitleView = ((VideoHistoryActivity.VideoHolder)holder).subTitleView;
       SimpleDateFormat format = dateFormat;
       // mViewAt is in seconds; the long literal 1000L keeps the multiplication in long, where int
       // arithmetic would overflow for any value above 2147483.
       Date viewDate = new Date(1000L * detail.mViewAt);
       subTitleView.setText(format.format(viewDate));
       ((VideoHistoryActivity.VideoHolder)holder).itemView.setOnFocusChangeListener(new FocusChangeListener(this, holder));
       ((VideoHistoryActivity.VideoHolder)holder).itemView.setTag(detail);
       ((VideoHistoryActivity.VideoHolder)holder).itemView.setOnClickListener(new ItemClickListener(this, position));
     }
   }

   @Override
   public int getItemCount()
   {
     return this.videos.size();
   }

   @Override
   public int getItemViewType()
   {
     // Every row uses the same VideoHolder layout.
     return 0;
   }

   private void setVideos(List<BiliVideoDetail> videos)
   {
     // Keeps the caller's list reference rather than a copy, then redraws all rows.
     this.videos = videos;
     notifyDataSetChanged();
   }
 }

 public static class VideoHolder extends BaseViewHolder
 {
   public ScalableImageView cover;
   public DrawRelativeLayout drawLayout;
   public TextView subTitleView;
   public TextView titleView;

   public VideoHolder(View view)
   {
     super(view);
     this.cover = ((ScalableImageView)findView(view, R.id.img));
     this.titleView = ((TextView)findView(view, R.id.title));
     this.subTitleView = ((TextView)findView(view, R.id.sub_title));
     this.drawLayout = ((DrawRelativeLayout)findView(view, R.id.draw));
     // Sets the drawable the item's layout draws around it.
     this.drawLayout.setUpDrawable(R.drawable.shadow_white_rect_with_foreground);
     // Lets each item take D-pad focus, since the RecyclerView itself is not focusable.
     view.setFocusable(true);
   }

   public static VideoHistoryActivity.VideoHolder create(ViewGroup parent)
   {
     // The view is inflated without attaching it, because RecyclerView adds item views itself.
     return new VideoHistoryActivity.VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_video_history, parent, false));
   }
 }
}
