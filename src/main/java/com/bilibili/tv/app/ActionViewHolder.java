/*
 * Presenter view holder that runs an assigned Runnable on click, posting it to the view's message
 * queue instead of running it inline.
 */
package com.bilibili.tv.app;

import android.support.v17.leanback.widget.Presenter;
import android.view.View;

public class ActionViewHolder extends Presenter.ViewHolder implements
		View.OnClickListener {

	private Runnable mAction;

	public ActionViewHolder(View v) {
		super(v);
		v.setOnClickListener(this);
	}

	public void setAction(Runnable r) {
		mAction = r;
	}

	@Override
	public final void onClick(View v) {
		if (mAction != null) {
			v.post(mAction);
		}
	}
}
