/*
 * Shows one special topic: the intent supplies spid, name and an optional cover, and a cached
 * async loader fetches the topic's season list. setSeasonList fills the header and a blurred
 * background, then loads the first season's episodes through a second cached loader. That loader's
 * onPostExecute calls setSeasonVideoList, which picks the first episode, builds the reversed
 * episode grid once and reveals the buttons. mSelectedVideo is the shared selection read by the
 * play button, the popup tip and the grid binding. A Handler on this thread shows the tip 200 ms
 * after episodes arrive and hides it 3 seconds after each show.
 */
package com.bilibili.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v17.leanback.app.BackgroundManager;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.tv.app.AsyncLoader;
import com.bilibili.tv.utils.FastBlur;
import com.bilibili.tv.utils.StringFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api.AsyncAddToFavoriteList;
import tv.danmaku.bili.api.BiliSpecialData;
import tv.danmaku.bili.api.BiliTopicData;
import tv.danmaku.bili.api.BiliTopicEpisodeListResolver;
import tv.danmaku.bili.api.BiliTopicSeason;
import tv.danmaku.bili.api.BiliTopicSeasonList;
import tv.danmaku.bili.api.BiliTopicSeasonListResolver;
import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api.BiliVideoDataList;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;

public class SpecialTopicActivity extends Activity implements Handler.Callback {
	private static final String TAG = "SpecialTopic";

	private BackgroundManager mBackgroudManager;
	private int mSpid;

	private ImageView mImage;
	private TextView mTitle;
	private TextView mDescription;
	private TextView mText1;
	private TextView mText2;

	private View mChooserView;

	private ViewGroup mButtonsGroup;
	private Button mEpButton;
	private Button mEpChooserBtn;
	private Button mAttetionBtn;

	private ViewGroup mLoadingGroup;
	private HorizontalGridView mEpsGroup;
	private TextView mEpTitle;

	private PopupWindow mEpPopTips;

	private String mCover;

	private BiliTopicSeasonList mSeasonList;

	private BiliVideoDataList mVideoDataList;

	private BiliVideoData mSelectedVideo;

	private Handler mHandler;

	private ArrayObjectAdapter mEpListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String spname = getIntent().getStringExtra("spname");
		mSpid = getIntent().getIntExtra("spid", -1);

		// A missing "spid" extra reads as -1, so the activity throws here before any layout is
		// set.
		if (mSpid < 0)
			throw new IllegalArgumentException("The spid cannot be negative");

		// Null when the intent came from the two-argument createIntent; setSeasonList then lets
		// the topic's own cover set the background.
		mCover = getIntent().getStringExtra("cover");
		setContentView(R.layout.activity_special);

		mHandler = new Handler(this);
		mBackgroudManager = BackgroundManager.getInstance(this);
		mBackgroudManager.attach(getWindow());

		mImage = (ImageView) findViewById(R.id.image);
		mTitle = (TextView) findViewById(R.id.title);
		mText1 = (TextView) findViewById(android.R.id.text1);
		mText2 = (TextView) findViewById(android.R.id.text2);
		mDescription = (TextView) findViewById(R.id.description);


		mTitle.setText(spname);

		mChooserView = findViewById(R.id.chooser);
		mEpTitle = (TextView) mChooserView.findViewById(android.R.id.text1);
		mEpsGroup = (HorizontalGridView) mChooserView.findViewById(R.id.ep_group);

		mLoadingGroup = (ViewGroup) findViewById(R.id.loading);

		mButtonsGroup = (ViewGroup)findViewById(R.id.buttons);
		mEpButton = (Button) mButtonsGroup.findViewById(R.id.ep);
		mEpChooserBtn = (Button) mButtonsGroup.findViewById(R.id.ep_chooser);
		mAttetionBtn = (Button) mButtonsGroup.findViewById(R.id.attention);
		// Every child of the buttons group shares one listener that dispatches by view identity,
		// so a child with no matching branch does nothing when clicked.
		for (int i=0; i<mButtonsGroup.getChildCount(); i++) {
			mButtonsGroup.getChildAt(i).setOnClickListener(mButtonsClick);
		}

		loadSpecialData();
	}

	View.OnClickListener mButtonsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// mSelectedVideo is null until setSeasonVideoList runs after the episode list loads.
			if (v == mEpButton) {
				startActivity(PlayerActivity.createIntent(getApplicationContext(),
						mSelectedVideo));
			} else if (v == mEpChooserBtn) {
				showChooser();
			} else if (v == mAttetionBtn) {
				// The favorite request wraps the topic data in a BiliSpecialData carried by an
				// otherwise empty BiliVideoData, and it needs mSeasonList to be loaded already.
				BiliSpecialData sp = new BiliSpecialData();
				sp.convertFromBiliTopicData(mSeasonList.mTopicData);
				BiliVideoData vdata = new BiliVideoData();
				vdata.mSpecialData = sp;
				new AsyncAddToFavoriteList(v.getContext()).execute(vdata);
			}
		}
	};

	private void loadSpecialData() {
		new LoadSpecialDataTask(this).execute();
	}

	private void setSeasonList(BiliTopicSeasonList result) {
		// Sorting happens before the list is stored, so get(0) further down loads the first season
		// in sorted order.
		result.sort(getApplicationContext());

		mSeasonList = result;
		BiliTopicData topicData = result.mTopicData;

		mText1.setText(String.valueOf(topicData.mView));
		mText2.setText(String.valueOf(topicData.mAttention));

		ImageLoader.getInstance().displayImage(topicData.mCover, mImage, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {

				// The topic cover becomes the background only when no cover was passed or it is
				// the same URL; otherwise the cover from the intent, loaded below, sets the
				// background instead.
				if (TextUtils.isEmpty(mCover) || mCover.equals(imageUri)) {
					try {
						// If blurring throws IllegalStateException, the background simply stays as
						// it was.
						Bitmap bitmap = FastBlur.doBlur(loadedImage, 2, false);
						mBackgroudManager.setBitmap(bitmap);
					} catch (IllegalStateException ignore){
						//The bitmap is wrong
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

		// The intent cover is decoded at 192x108 without any target view and used only for the
		// blurred background.
		if (!TextUtils.isEmpty(mCover) && !mCover.equals(topicData.mCover)) {

			ImageLoader.getInstance().loadImage(mCover, new ImageSize(192, 108), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					try {
						Bitmap bitmap = FastBlur.doBlur(loadedImage, 3, false);
						mBackgroudManager.setBitmap(bitmap);
					} catch (IllegalStateException ignore){
						//The bitmap is wrong
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}

		mDescription.setText(topicData.mDescription);

		// With no seasons, the progress indicator is hidden and a "no episodes" tip replaces it.
		if (mSeasonList.mList.isEmpty()) {
			showEmptyListTips();
		} else {
			loadSeason(mSeasonList.mList.get(0));
		}
	}

	/**
	 * Also used when a season's episode list comes back empty or null.
	 */
	private void showEmptyListTips() {
		TextView tips = (TextView) mLoadingGroup.findViewById(R.id.tips);
		tips.setText("暂无剧集");
		mLoadingGroup.findViewById(R.id.progress).setVisibility(View.GONE);
	}

	/**
	 * Message codes for mHandler, dispatched in handleMessage.
	 */
	private static final int SHOW_POP_TIPS = 1;
	private static final int HIDE_POP_TIPS = 2;

	/**
	 * Both the delayed first show and the play button gaining focus lead here.
	 */
	private void showPopTips() {
		// The popup is built once. Its text is refreshed from the currently selected video on
		// every show.
		if (mEpPopTips == null) {
			TextView tip = (TextView)getLayoutInflater().inflate(R.layout.layout_ep_to_play_pop_tip,
					null);

			mEpPopTips = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT,
					getResources().getDimensionPixelSize(R.dimen.px70));
		}
		((TextView) mEpPopTips.getContentView()).setText(mSelectedVideo.mTitle);
		// The popup is placed with its bottom edge on the play button's top: a button top at y=600
		// with a 70 px popup gives y=530.
		int[] location = new int[2]; 
		mEpButton.getLocationOnScreen(location);
		mEpPopTips.showAtLocation((View)mEpButton.getParent(), 
				Gravity.LEFT | Gravity.TOP, location[0], location[1]
						- mEpPopTips.getHeight());

		// Each show restarts the 3-second auto-hide, so repeated shows keep the tip up longer.
		mHandler.removeMessages(HIDE_POP_TIPS);
		mHandler.sendEmptyMessageDelayed(HIDE_POP_TIPS, 3000);
	}

	private void hidePopTips() {
		if (mEpPopTips != null)
			mEpPopTips.dismiss();
	}

	private void showChooser() {
		// mVideoDataList stays null until a valid episode list has loaded.
		if (mVideoDataList == null) {
			Toast.makeText(this, "没有分集~~", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// While the chooser is open, focus returning to the chooser button closes it. Grid items
		// point their up-focus at this button, so moving up from the grid has this effect.
		mEpChooserBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideChooser();
				}
			}
		});
		
		mChooserView.setVisibility(View.VISIBLE);
		mEpsGroup.setVisibility(View.VISIBLE);
		// Posted so it runs after the visibility change. If the selection is not in the reversed
		// adapter, the first grid item becomes the new selection.
		mEpsGroup.post(new Runnable() {
			
			@Override
			public void run() {
				int index = mEpListAdapter.indexOf(mSelectedVideo);
				if (index < 0) {
					index = 0;
					mSelectedVideo = (BiliVideoData) mEpListAdapter.get(index);
				}
				mEpsGroup.requestFocus();
				mEpsGroup.setSelectedPosition(index);
				mEpTitle.setText(mSelectedVideo.mTitle);
			}
		});
	}

	private void hideChooser() {
		// The listener is removed first; otherwise the requestFocus below would call hideChooser
		// again through it.
		mEpChooserBtn.setOnFocusChangeListener(null);
		mChooserView.setVisibility(View.GONE);
		if (!mEpChooserBtn.isFocused()) {
			mEpChooserBtn.requestFocus();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open chooser instead of leaving the activity.
		if (mChooserView.getVisibility() == View.VISIBLE) {
			hideChooser();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending show and hide messages are dropped so the tip is not shown after destroy, and
		// any visible popup is dismissed.
		mHandler.removeCallbacksAndMessages(null);
		hidePopTips();
		super.onDestroy();
	}

	/**
	 * list.mList must be non-empty, which onPostExecute checks through isValidResult before
	 * calling here.
	 */
	protected void setSeasonVideoList(BiliVideoDataList list) {
		mVideoDataList = list;

		setSelectedVideo(list.mList.get(0));

		mHandler.sendEmptyMessageDelayed(SHOW_POP_TIPS, 200);
		// On focus gain the tip is re-shown only if it was already built and is hidden; on focus
		// loss a pending show is cancelled and the tip hidden.
		mEpButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mEpPopTips != null && !mEpPopTips.isShowing()) {
						mHandler.removeMessages(HIDE_POP_TIPS);
						mHandler.sendEmptyMessage(SHOW_POP_TIPS);
					}
				} else {
					mHandler.removeMessages(SHOW_POP_TIPS);
					mHandler.sendEmptyMessage(HIDE_POP_TIPS);
				}
			}
		});

		// The grid adapter is built only once, so a later call changes the selection but leaves
		// the existing grid in place.
		if (mEpsGroup.getAdapter() == null) {
			// Episodes are listed in reverse order
			mEpListAdapter = new ArrayObjectAdapter(new EPItemPresenter());
			// Items are added last to first: a list [a, b, c] shows as c, b, a.
			for (int i = mVideoDataList.mList.size()-1; i>=0; i--) {
				mEpListAdapter.add(mVideoDataList.mList.get(i));
			}
			ItemBridgeAdapter adapter = new ItemBridgeAdapter(mEpListAdapter);
			mEpsGroup.setAdapter(adapter);

			mEpsGroup.getLayoutManager().setMeasuredDimension(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	private void setSelectedVideo(BiliVideoData video) {
		mSelectedVideo = video;
		mEpButton.setText(getEpTitle(video, true));
	}

	/**
	 * Examples: episode "12" gives "第12话" with prefix and "12" without; "0" or "-3" gives "合集"; a
	 * non-numeric "SP" is returned as is.
	 */
	private String getEpTitle(BiliVideoData video, boolean prefix) {
		String s;
		try {
			int ep = Integer.parseInt(video.mEpisode);
			if (ep > 0) {
				if (prefix)
					s = StringFormatter.format("第%d话", ep);
				else
					s = video.mEpisode;
			} else {
				s = "合集";
			}
		} catch (NumberFormatException e) {
			s = video.mEpisode;
		}

		return s;
	}

	public void loadSeason(BiliTopicSeason season) {
		// The bangumi flag is always 1 from this call.
		new LoadSeasonDataTask(this, season.mSeasonId, 1).execute();
	}

	/**
	 * Loads one season's episode list, with the same remote/cache structure as
	 * LoadSpecialDataTask.
	 */
	class LoadSeasonDataTask extends AsyncLoader<BiliVideoDataList> {

		//Cache 6 hours
		private static final long expiredTime = 1000 * 60 * 60 * 6;
		int mSeasonId;
		int mBangumi;

		LoadSeasonDataTask(Context context, int seasonId, int bangumi) {
			super(context);

			mSeasonId = seasonId;
			mBangumi = bangumi;
		}

		@Override
		protected boolean isValidResult(BiliVideoDataList data) {
			// An empty episode list counts as invalid, just like null.
			return data != null && data.mList != null && !data.mList.isEmpty();
		}

		@Override
		protected BiliVideoDataList onLoadDataFromRemote(
				HttpCacheSaver cacheSaver) throws Retry {
			// Each failure type is logged and then retry() is called; null is returned only if
			// retry() returns without throwing.
			try {
				return BiliTopicEpisodeListResolver.getEpisodeList(getApplicationContext(),
						mSpid, mSeasonId, mBangumi, cacheSaver);
			} catch (IOException e) {
				e.printStackTrace();
				retry();
			} catch (JSONException e) {
				e.printStackTrace();
				retry();
			} catch (HttpException e) {
				e.printStackTrace();
				retry();
			} catch (BiliApiException e) {
				e.printStackTrace();
				retry();
			}
			return null;
		}

		@Override
		protected BiliVideoDataList onLoadDataFromCache(String cache)
				throws JSONException {
			try {
				// IO and API errors while parsing the cache yield null, while a JSONException
				// propagates to the caller.
				return BiliTopicEpisodeListResolver.parseEpisodeList(mContext, cache);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (BiliApiException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected String getCacheKey() {
			// The key covers all three inputs: spid 5, season 12, bangumi 1 gives
			// "sp5-season12-b1".
			return StringFormatter.format("sp%d-season%d-b%d", 
					mSpid,
					mSeasonId,
					mBangumi);
		}

		@Override
		protected KVTDBDataStorage openDBStorage() {
			return new BiliTopicSeasonDBStorage(mContext);
		}

		@Override
		protected long getExpiredTime() {
			return expiredTime;
		}

		@Override
		protected void onPostExecute(BiliVideoDataList result) {
			// An invalid result shows the empty tip even if the activity is finishing; the
			// isFinishing check guards only the steps after it.
			if (!isValidResult(result)) {
				showEmptyListTips();
				return;
			}

			if (isFinishing())
				return;

			setSeasonVideoList(result);

			// The loading group is hidden and the buttons shown only after a valid episode list is
			// in place.
			mLoadingGroup.setVisibility(View.GONE);
			mButtonsGroup.setVisibility(View.VISIBLE);
			mButtonsGroup.requestFocus();
		}
	}

	/**
	 * Loads the topic and its season list for mSpid, and hands the result to setSeasonList.
	 */
	class LoadSpecialDataTask extends AsyncLoader<BiliTopicSeasonList> {

		//Cache for 10 hours
		private static final long expiredTime = 1000 * 60 * 60 * 10;

		public LoadSpecialDataTask(Context context) {
			super(context);
		}

		@Override
		protected boolean isValidResult(BiliTopicSeasonList data) {
			// Validity is left to the season list's own isValidResult.
			return data != null && data.isValidResult();
		}

		@Override
		protected BiliTopicSeasonList onLoadDataFromRemote(
				HttpCacheSaver cacheSaver) throws Retry {
			try {
				// The spid is passed as a string here, but as an int to the episode resolver.
				return BiliTopicSeasonListResolver.getTopic(mContext, String.valueOf(mSpid), cacheSaver);
			} catch (IOException e) {
				DebugLog.printStackTrace(e);
				retry();
			} catch (JSONException e) {
				DebugLog.printStackTrace(e);
				retry();
			} catch (HttpException e) {
				DebugLog.printStackTrace(e);
				retry();
			} catch (BiliApiException e) {
				DebugLog.printStackTrace(e);
				retry();
			}

			return null;
		}

		@Override
		protected BiliTopicSeasonList onLoadDataFromCache(String cache)
				throws JSONException {
			try {
				return BiliTopicSeasonListResolver.parseTopic(mContext, cache);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (BiliApiException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected String getCacheKey() {
			// The key is just the spid, for example "5". It lives in its own database file,
			// separate from the season keys.
			return String.valueOf(mSpid);
		}

		@Override
		protected KVTDBDataStorage openDBStorage() {
			return new BiliTopicSeasonListDBStorage(mContext);
		}

		@Override
		protected long getExpiredTime() {
			return expiredTime;
		}

		@Override
		protected void onPostExecute(BiliTopicSeasonList result) {
			// Only null is checked here, and it disables both the play and chooser buttons.
			if (result == null) {
				Toast.makeText(mContext, "加载失败...", Toast.LENGTH_SHORT).show();
				mEpChooserBtn.setEnabled(false);
				mEpButton.setEnabled(false);
			} else {
				setSeasonList(result);
			}
		}
	}

	/**
	 * Season-list and episode caches use two separate database files.
	 */
	private static class BiliTopicSeasonListDBStorage extends KVTDBDataStorage {
		private static final String dbName = "kv_season_list.db";

		public BiliTopicSeasonListDBStorage(Context context) {
			super(context, dbName);
		}
	}

	private static class BiliTopicSeasonDBStorage extends KVTDBDataStorage {
		private static final String dbName = "kv_season.db";

		public BiliTopicSeasonDBStorage(Context context) {
			super(context, dbName);
		}
	}

	/**
	 * Each bound view carries its BiliVideoData as a tag, which the click and focus listeners read
	 * back.
	 */
	class EPItemPresenter extends Presenter {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent) {
			TextView item = (TextView)getLayoutInflater()
					.inflate(R.layout.item_chooser_ep, parent, false);
			item.setOnClickListener(mEpSelected);
			item.setOnFocusChangeListener(mEpItemFocused);
			// Moving up from an item focuses the chooser button, whose temporary focus listener
			// closes the chooser.
			item.setNextFocusUpId(mEpChooserBtn.getId());
			return new ViewHolder(item);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, Object item) {
			BiliVideoData data = (BiliVideoData)item;
			TextView v = (TextView)viewHolder.view;
			v.setTag(data);
			v.setText(getEpTitle(data, false));
			// The current selection is matched by mAvid rather than object identity.
			if (mSelectedVideo != null && 
					mSelectedVideo.mAvid == data.mAvid){
				v.setSelected(true);
			}
		}

		@Override
		public void onUnbindViewHolder(ViewHolder viewHolder) {
			// Views are recycled, so the selection mark and tag are cleared on unbind.
			viewHolder.view.setSelected(false);
			viewHolder.view.setTag(null);
		}
	}

	View.OnClickListener mEpSelected = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			BiliVideoData data = (BiliVideoData)v.getTag();
			// Clicking the already selected episode keeps the current selection as it is.
			if (data != null && data.mAvid != mSelectedVideo.mAvid) {
				setSelectedVideo(data);
			}

			// Only the clicked child is marked selected among the views currently attached.
			for (int i=0; i<mEpsGroup.getChildCount(); i++) {
				View child = mEpsGroup.getChildAt(i);
				child.setSelected(child == v);
			}

			hideChooser();
			// Closing the chooser and then clicking the play button starts playback of the new
			// selection right away.
			mEpButton.performClick();
		}
	};

	View.OnFocusChangeListener mEpItemFocused = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				BiliVideoData data = (BiliVideoData)v.getTag();
				// The focused episode's full title is shown in the chooser header.
				mEpTitle.setText(data.mTitle);
			}
		}
	};

	/**
	 * With no cover extra, the background comes from the topic's own cover.
	 */
	public static Intent createIntent(Context context, String spname, int spid) {
		Intent intent = new Intent(context.getApplicationContext(), SpecialTopicActivity.class);
		intent.putExtra("spname", spname);
		intent.putExtra("spid", spid);

		return intent;
	}

	public static Intent createIntent(Context context, String spname, int spid, String cover) {
		Intent intent = new Intent(context.getApplicationContext(), SpecialTopicActivity.class);
		intent.putExtra("spname", spname);
		intent.putExtra("spid", spid);
		intent.putExtra("cover", cover);

		return intent;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_POP_TIPS:
			showPopTips();
			break;
		case HIDE_POP_TIPS:
			hidePopTips();
			break;
		}

		// Every message is reported as handled, unknown codes included.
		return true;
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page tracking is keyed on TAG and paired with onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
	
}
