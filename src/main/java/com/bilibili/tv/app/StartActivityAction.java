/*
 * Runnable that starts a prepared Intent from a context held only weakly, so a queued action does
 * not keep that context alive; if the context has been collected, it logs a warning instead.
 */
package com.bilibili.tv.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

public class StartActivityAction implements Runnable {
	
	private WeakReference<Context> mContext;
	
	private Intent mIntent;

	public StartActivityAction(Context context, Intent intent) {
		mContext = new WeakReference<Context>(context);
		mIntent = intent;
	}

	@Override
	public void run() {
		Context c = mContext.get();
		if (c != null) {
			c.startActivity(mIntent);
		} else {
			Log.w("StartActivityAction", "The context instance has been cleared");
		}
	}
	
	public static StartActivityAction getAction(Context context, Intent intent) {
		return new StartActivityAction(context, intent);
	}

}
