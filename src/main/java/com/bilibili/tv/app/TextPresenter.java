/*
 * Leanback presenter that shows each item's toString() in a single focusable text view and reports
 * clicks to an optional listener.
 */
package com.bilibili.tv.app;

import android.content.Context;
import android.support.v17.leanback.widget.OnItemClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.tv.R;

public class TextPresenter extends Presenter {

	private static final int TEXT_ID = R.id.text;
	OnItemClickedListener mItemClick;

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent) {
		Context context = parent.getContext();
		LayoutInflater i = LayoutInflater.from(context);
		View view = i.inflate(R.layout.layout_text, parent, false);
		view.setFocusable(true);
		return new TextHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, Object item) {
		TextHolder holder = (TextHolder) viewHolder;
		holder.setText(item);
	}

	@Override
	public void onUnbindViewHolder(ViewHolder viewHolder) {
		TextHolder holder = (TextHolder) viewHolder;
		// Clearing on unbind keeps recycled views from showing stale text.
		holder.setText("");
	}

	public void setOnItemClickedListener(OnItemClickedListener l) {
		mItemClick = l;
	}

	/**
	 * Inner, non-static class, so each click reads the presenter's listener as it is at click
	 * time.
	 */
	class TextHolder extends ViewHolder implements View.OnClickListener {

		private TextView mTextView;

		public TextHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			mTextView = (TextView) view.findViewById(TEXT_ID);
		}

		public void setText(Object text) {
			mTextView.setText(text.toString());
		}

		@Override
		public void onClick(View v) {
			if (null != mItemClick) {
				// The listener receives the displayed text rather than the bound item object, and
				// a null row.
				mItemClick.onItemClicked(mTextView.getText(), null);
			}
		}

	}
}
