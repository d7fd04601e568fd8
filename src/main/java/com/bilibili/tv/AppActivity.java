package com.bilibili.tv;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the old screens: reports each page's start and end under its page name.
 */
public abstract class AppActivity extends Activity {

    protected String getPageName() {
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
