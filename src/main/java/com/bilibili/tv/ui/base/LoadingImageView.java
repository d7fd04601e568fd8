/*
 * Overlays a centered spinner and a message on a screen. attachTo stacks a new one over a
 * FrameLayout's content. showLoading shows the spinner while a request runs, and showEmpty,
 * showError or showMessage swap it for text. The view starts hidden. The text set last stays until
 * it is replaced, so showEmpty after showError still reads the error unless setEmptyText is called
 * first.
 */
package com.bilibili.tv.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.tv.R;

/**
 * A loading indicator laid over a screen's content: shown while a request runs, then hidden, or
 * left with a message when the request failed or found nothing.
 */
public class LoadingImageView extends FrameLayout {
    private final ProgressBar mProgress;
    private final TextView mMessage;

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgress = new ProgressBar(context);
        // The spinner and the message share the same centered spot, and each show method makes
        // only one of them visible.
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mMessage = new TextView(context);
        mMessage.setTextColor(0xffffffff);
        mMessage.setText(R.string.nothing_show);
        addView(mMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden, so an attached view shows nothing until a show method runs.
        setVisibility(GONE);
    }

    /** A new one laid over the container's content. */
    public static LoadingImageView attachTo(FrameLayout container) {
        LoadingImageView view = new LoadingImageView(container.getContext());
        // It is added last and matches the parent, so the FrameLayout draws it above every earlier
        // child and over their whole area.
        container.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public static LoadingImageView wrap(FrameLayout container) {
        return attachTo(container);
    }

    public void showLoading() {
        mProgress.setVisibility(VISIBLE);
        mMessage.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void show() {
        showLoading();
    }

    public void hideLoading() {
        setVisibility(GONE);
    }

    public void hide() {
        hideLoading();
    }

    public void showError() {
        showMessage(R.string.loading_error);
    }

    /** Shows that nothing was found; setEmptyText says what. */
    public void showEmpty() {
        mProgress.setVisibility(GONE);
        mMessage.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void setEmptyText(int resId) {
        mMessage.setText(resId);
    }

    public void showMessage(int resId) {
        // The text is set before the view is shown, so it never appears with the previous message.
        setEmptyText(resId);
        showEmpty();
    }
}
