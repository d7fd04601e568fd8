/*
 * Runs a paged video search for one keyword and shows the hits in a three-column grid, loading the
 * next page when scrolling stops near the end. LoadResultTask fetches each page, answering from a
 * cache keyed by keyword and page or else from the search service. A keyword of the form av plus
 * digits is instead resolved to a single video. The scroll listener and the task callbacks share
 * mCurrentPage, mIsLoading and mHasMoreData to decide whether another page may start. Holder binds
 * each video or special topic to a card and opens the matching screen on click.
 */
package com.bilibili.tv.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.FocusHighlightHelper;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.tv.PlayerActivity;
import com.bilibili.tv.R;
import com.bilibili.tv.SpecialTopicActivity;
import com.bilibili.tv.app.AsyncLoader;
import com.bilibili.tv.utils.StringFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.android.util.PatternHelper;
import tv.danmaku.bili.api.BiliApi;
import tv.danmaku.bili.api.BiliSearchApi;
import tv.danmaku.bili.api.BiliSpecialData;
import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api.BiliVideoDataList;
import tv.danmaku.bili.api.BiliVideoDataResolver;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;

public class SearchResultFragment extends SearchFragment {
	/**
	 * Items requested per page. isLastRow also uses it to estimate how many items the loaded pages
	 * hold.
	 */
	private static final int PAGE_SIZE = 30;

	private ArrayObjectAdapter mVideosAdpater;
	private String mKeyword;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so the scroll listener never starts a
	 * second page while one is in flight.
	 */
	private boolean mIsLoading;
	private int mCurrentPage;
	/**
	 * Starts false, so no scroll-triggered paging happens until a loaded page reports that more
	 * data exists.
	 */
	private boolean mHasMoreData;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGridView.setPadding(50, 50, 50, 50);

		mVideosAdpater = new ArrayObjectAdapter(new VideoItemPresenter());
		mGridView.setNumColumns(3);
		mGridView.setVerticalMargin(20);
		mGridView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				switch (newState) {
				// On idle, image loading resumes. The next page starts only when the selection is
				// near the end, no load is running and the last result said more exists.
				// mCurrentPage is advanced before the load starts.
				case RecyclerView.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					// 拖到底了
					if (isLastRow() && !mIsLoading && mHasMoreData) {
						loadPage(++mCurrentPage);
					}
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					Log.i(getTag(), "on scroll dragging");
					break;
				// Image loading is paused while the grid settles and resumed once it goes idle.
				case RecyclerView.SCROLL_STATE_SETTLING:
					ImageLoader.getInstance().pause();
					break;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			}
		});
		ItemBridgeAdapter adapter = new ItemBridgeAdapter(mVideosAdpater);
		FocusHighlightHelper.setupBrowseItemFocusHighlight(adapter, 2);
		mGridView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A keyword set before the view existed is loaded here, starting from page one. With none
		// set, the grid stays empty until loadKeyWord is called.
		if (mKeyword != null) {
			mCurrentPage = 1;
			loadPage(mCurrentPage);
		}
	}

	/**
	 * Only stores the keyword, and resets the page to 1 only when the keyword changes. Nothing is
	 * fetched until onActivityCreated or loadKeyWord.
	 */
	public void setKeyWord(String keyWord) {
		if (mKeyword == null || !mKeyword.equals(keyWord)) {
			mKeyword = keyWord;
			mCurrentPage = 1;
		}
	}

	/**
	 * Always restarts at page one, even for the same keyword, so onPostExecute clears the grid
	 * before adding results.
	 */
	public void loadKeyWord(String keyWord) {
		setKeyWord(keyWord);
		mCurrentPage = 1;
		loadPage(mCurrentPage);
	}

	protected void loadPage(int page) {
		new LoadResultTask(getActivity(), mKeyword, BiliApi.SearchOrder.DEFAULT, page, PAGE_SIZE).execute();
	}

	private boolean isLastRow() {
		// Near the end means within the last ten items of the loaded pages. With mCurrentPage 1
		// the threshold is 1 * 30 - 10 = 20, so selected positions 20 and up count, which in three
		// columns is about the last four rows.
		return mGridView.getSelectedPosition() >= mCurrentPage * PAGE_SIZE - 10;
	}

	private class LoadResultTask extends AsyncLoader<BiliVideoDataList> {
		private String keyword;
		private BiliApi.SearchOrder searchOrder;
		private int page;
		private int pageSize;

		public LoadResultTask(Context context, String keyword, BiliApi.SearchOrder order, int page, int pageSize) {
			super(context);
			this.keyword = keyword;
			searchOrder = order;
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		protected void onPreExecute() {
			// For the first page, the title shows the keyword and the grid is hidden behind the
			// progress view. Later pages load without hiding what is already shown.
			mIsLoading = true;
			if (page == 1) {
				mTitle.setText("搜索：" + keyword);
				mProgress.setVisibility(View.VISIBLE);
				mTips.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(BiliVideoDataList result) {
			mIsLoading = false;
			mProgress.setVisibility(View.GONE);
			// A null or empty result ends paging. Only a failed first page shows the not-found
			// tip; a failed later page leaves the earlier results visible.
			if (!isValidResult(result)) {
				if (page == 1) {
					mTips.setText("没有搜到“" + keyword + "”相关的东东呃");
					mTips.setVisibility(View.VISIBLE);
				}
				mHasMoreData = false;
				return;
			}
			mHasMoreData = result.mHasMoreData;
			// Page one replaces whatever an earlier keyword left in the grid and moves the
			// selection back to the top. Later pages append after the current last item.
			if (page == 1) {
				mVideosAdpater.clear();
				mGridView.setSelectedPosition(0);
				mGridView.setVisibility(View.VISIBLE);
			}
			mVideosAdpater.addAll(mVideosAdpater.size(), result.mList);
			mGridView.requestFocus();
		}

		@Override
		protected boolean isValidResult(BiliVideoDataList data) {
			return data != null && !data.mList.isEmpty();
		}

		@Override
		protected long getExpiredTime() {
			// 3 * 60 * 1000 = 180000 milliseconds, that is three minutes, used as the cache expiry
			// by AsyncLoader.
			return 3 * 60 * 1000L;
		}

		@Override
		protected BiliVideoDataList onLoadDataFromRemote(HttpCacheSaver cacheSaver) throws AsyncLoader.Retry {
			// A keyword like av123 is looked up as one video. Its database JSON is appended to
			// cacheSaver, and a one-item list with mHasMoreData false is returned, so no further
			// pages are requested.
			int aid = getAvid();
			if (aid > 0) {
				try {
					BiliVideoData videoData = BiliVideoDataResolver.getVideoDataByAvid(mContext, aid, 1);
					cacheSaver.mStringBuilder.append(videoData.getJSONDataForDatabase());
					BiliVideoDataList videoDataList = new BiliVideoDataList();
					videoDataList.mHasMoreData = false;
					videoDataList.mList.add(videoData);
					return videoDataList;
				} catch (IOException e) {
					e.printStackTrace();
					retry();
				} catch (HttpException e) {
					e.printStackTrace();
					retry();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (BiliApiException e) {
					// An API error on the av lookup returns null without trying a keyword search,
					// whereas a JSON error falls through to the search below.
					e.printStackTrace();
					return null;
				}
			}
			// falls back to a keyword search when the av lookup could not be used
			try {
				return BiliSearchApi.getSearchList(mContext, keyword, searchOrder, page, pageSize, cacheSaver);
			} catch (IOException e) {
				e.printStackTrace();
				retry();
			} catch (HttpException e) {
				e.printStackTrace();
				retry();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (BiliApiException e) {
				e.printStackTrace();
			}
			return null;
		}

		private int getAvid() {
			// The whole keyword must be av followed only by digits, such as av123. Anything else,
			// for example av12x, yields the default 0 and selects a keyword search.
			PatternHelper helper = new PatternHelper("^av(\\d+)$");
			return helper.getFirstMatchInt(keyword, 0);
		}

		@Override
		protected BiliVideoDataList onLoadDataFromCache(String cacheData) throws JSONException {
			// Cached text is parsed the way it was written: a single video's database JSON for av
			// keywords, a search list otherwise. An API error while parsing the list yields null.
			int aid = getAvid();
			if (aid > 0) {
				BiliVideoData videoData = new BiliVideoData();
				videoData.setJSONDataFromDatabase(cacheData);
				BiliVideoDataList videoDataList = new BiliVideoDataList();
				videoDataList.mHasMoreData = false;
				videoDataList.mList.add(videoData);
				return videoDataList;
			} else {
				try {
					return BiliSearchApi.parseSearchList(mContext, cacheData, page, pageSize);
				} catch (BiliApiException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected String getCacheKey() {
			// Joins keyword, order text, page and page size with hyphens. For example, keyword cat
			// with page 2 and size 30 gives cat-<order text>-2-30, so each page is cached under
			// its own key.
			return SearchListCacheStorge.getCacheKey(keyword, searchOrder, page, pageSize);
		}

		@Override
		protected KVTDBDataStorage openDBStorage() {
			return new SearchListCacheStorge(mContext);
		}
	}

	class VideoItemPresenter extends Presenter {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
			return new Holder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, Object item) {
			((Holder) viewHolder).setVideoData((BiliVideoData) item);
		}

		@Override
		public void onUnbindViewHolder(ViewHolder viewHolder) {
			((Holder) viewHolder).setVideoData(null);
		}

	}

	class Holder extends Presenter.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
		ImageView image;
		TextView title;
		TextView totalTime;
		ViewStub stub;
		View spBadge;

		BiliVideoData data;

		public Holder(View v) {
			super(v);
			image = (ImageView) v.findViewById(R.id.image);
			title = (TextView) v.findViewById(R.id.title);
			stub = (ViewStub) v.findViewById(R.id.badge_stub);
			v.setOnClickListener(this);
			v.setOnFocusChangeListener(this);
		}

		/**
		 * Special topics take their picture and title from mSpecialData and show the badge, while
		 * plain videos hide it. The badge is inflated from the stub only on first use, since a
		 * ViewStub can be inflated once. Later binds just toggle its visibility, which matters
		 * because holders are reused across items.
		 */
		void setVideoData(BiliVideoData data) {
			if (data != null) {
				this.data = data;
				BiliSpecialData spData = data.mSpecialData;
				String picUrl;
				String titleText;
				if (spData != null) {
					picUrl = spData.mPic;
					titleText = spData.mTitle;
					if (spBadge == null) {
						spBadge = stub.inflate();
					} else {
						spBadge.setVisibility(View.VISIBLE);
					}
				} else {
					picUrl = data.mPic;
					titleText = data.mTitle;
					if (spBadge != null) {
						spBadge.setVisibility(View.GONE);
					}
				}
				ImageLoader.getInstance().displayImage(picUrl, image);
				title.setText(titleText);
			}
		}

		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			// The fragment may be detached and have no activity, or the holder may not have been
			// bound to an item yet.
			if (activity == null || data == null) {
				return;
			}
			BiliSpecialData spData = data.mSpecialData;
			if (spData != null) {
				activity.startActivity(SpecialTopicActivity.createIntent(activity, spData.mTitle, spData.mSpid));
			} else {
				activity.startActivity(PlayerActivity.createIntent(activity, data));
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// A marquee scrolls only on a single-line, selected TextView, so gaining focus
			// switches to that. Losing focus restores two lines with an end ellipsis.
			if (hasFocus) {
				title.setSingleLine(true);
				title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				title.setSelected(true);
			} else {
				title.setSelected(false);
				title.setSingleLine(false);
				title.setLines(2);
				title.setEllipsize(TextUtils.TruncateAt.END);
			}
		}

	}
	
	/**
	 * Cache database for search pages, opened by each task through openDBStorage. Entries are
	 * addressed by the key that getCacheKey builds.
	 */
	private static class SearchListCacheStorge extends KVTDBDataStorage {
		private static final String DATABASE_NAME = "kvtdb_search_list_api";
		private static final String CACHE_KEY_FMT = "%s-%s-%d-%d";

		public SearchListCacheStorge(Context context) {
			super(context, DATABASE_NAME);
		}

		public static String getCacheKey(String keyword, BiliApi.SearchOrder searchOrder, int page, int pageSize) {
			return StringFormatter.format(Locale.US, CACHE_KEY_FMT, keyword, searchOrder.getText(), page, pageSize);
		}
	}
}
