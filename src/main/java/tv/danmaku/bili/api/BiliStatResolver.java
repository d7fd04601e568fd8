/*
 * Sends playback statistics to the player interface. player sends a GET with the current token and
 * the cid and ignores the body. The _async methods wrap each call in its own AsyncTask. That task
 * holds the application context and catches and logs the checked exceptions, so the caller gets
 * neither a result nor a failure.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpManager;

public class BiliStatResolver {

	public static void vbuf(Context context, String cid, int p, String host, long vbufTime, long duration)
	        throws ClientProtocolException, IOException {
	}

	/**
	 * Returns at once; the work runs in doInBackground of a new task, and each task instance is
	 * executed only once.
	 */
	public static void vbuf_async(Context context, String cid, int p, String host, long vbufTime, long duration) {
		AsyncTask_vbuf task = new AsyncTask_vbuf(context, cid, p, host, vbufTime, duration);
		task.execute();
	}

	@Deprecated
	public static void player(Context context, String cid) throws ClientProtocolException, IOException, HttpException {
		// Fixed host and path; cid is appended as given, and the reply is discarded by
		// executeForNothing.
		BLAUriBuilder builder = BLAUriBuilder.parse("http://interface.bilibili.com");
		builder.path("player");
		builder.setCurrentToken(context);
		builder.appendQueryParameter("cid", cid);

		HttpGet httpGet = builder.buildHttpGet();
		HttpManager.executeForNothing(context, httpGet);
	}

	/**
	 * Fire-and-forget variant; exceptions thrown by player are logged in the background task and
	 * are not passed back.
	 */
	public static void player_async(Context context, String cid) {
		AsyncTask_player task = new AsyncTask_player(context, cid);
		task.execute();
	}

	private static class AsyncTask_player extends AsyncTask<Void, Void, Void> {

		public AsyncTask_player(Context context, String cid) {
			// Holds the application context rather than the caller's context, so the task does not
			// keep a shorter-lived context such as an Activity alive while the request runs.
			mAppContext = context.getApplicationContext();
			mCid = cid;
		}

		private final Context mAppContext;
		private final String mCid;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				BiliStatResolver.player(mAppContext, mCid);
			} catch (ClientProtocolException e) {
				DebugLog.printStackTrace(e);
			} catch (IOException e) {
				DebugLog.printStackTrace(e);
			} catch (HttpException e) {
				DebugLog.printStackTrace(e);
			}
			return null;
		}
	}

	private static class AsyncTask_vbuf extends AsyncTask<Void, Void, Void> {

		/**
		 * order is passed on as vbuf's p argument, and time as vbufTime.
		 */
		public AsyncTask_vbuf(Context context, String cid, int order, String host, long time, long duration) {
			mAppContext = context.getApplicationContext();

			mHost = host;
			mBufTime = time;
			mDuration = duration;
			mCid = cid;
			mOrder = order;
		}

		private final Context mAppContext;
		private final String mHost;
		private final long mBufTime;
		private final long mDuration;
		private final String mCid;
		private final int mOrder;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Only the checked exceptions declared by vbuf are caught and logged here.
				BiliStatResolver.vbuf(mAppContext, mCid, mOrder, mHost, mBufTime, mDuration);
			} catch (ClientProtocolException e) {
				DebugLog.printStackTrace(e);
			} catch (IOException e) {
				DebugLog.printStackTrace(e);
			}
			return null;
		}
	}
}
