/*
 * Base of the old screens: lazily puts a centered progress bar and a centered tips text on top of
 * the content frame, shows only one of them at a time, and pairs page start and end analytics with
 * resume and pause under getPageName.
 */
package com.bilibili.tv;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the old screens: reports each page's start and end under its page name, and shows a
 * progress indicator and tips over the content.
 */
public abstract class AppActivity extends Activity {
    private ProgressBar mProgress;
    private TextView mTips;

    private FrameLayout.LayoutParams centered() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    protected void showProgress() {
        if (mProgress == null) {
            // Created on first use and added to the content frame after the views already there,
            // so it draws above them; later calls reuse it.
            mProgress = new ProgressBar(this);
            ((FrameLayout) findViewById(android.R.id.content)).addView(mProgress, centered());
        }
        if (mTips != null)
            mTips.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        if (mProgress != null)
            mProgress.setVisibility(View.GONE);
    }

    protected void showTips(String tips) {
        if (mTips == null) {
            mTips = new TextView(this);
            ((FrameLayout) findViewById(android.R.id.content)).addView(mTips, centered());
        }
        // Tips and progress exclude each other: showing the tips hides the progress, and
        // showProgress hides the tips.
        hideProgress();
        mTips.setText(tips);
        mTips.setVisibility(View.VISIBLE);
    }

    protected String getPageName() {
        // Subclasses override this to report under another name; start and end must get the same
        // name, so it should not change while the screen is shown.
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
        MobclickAgent.onPause(this);
    }
}
