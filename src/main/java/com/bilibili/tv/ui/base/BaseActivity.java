package com.bilibili.tv.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the newer screens. A screen either sets its content itself, or names its layout through
 * one of the two templates (getLayoutResId with onInitView, or getLayoutId with initViews); the
 * content is set only for a non-zero layout id.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
            onInitView(savedInstanceState);
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            initViews(savedInstanceState);
        }
    }

    public int getLayoutResId() {
        return 0;
    }

    public void onInitView(Bundle savedInstanceState) {
    }

    public int getLayoutId() {
        return 0;
    }

    public void initViews(Bundle savedInstanceState) {
    }

    public View findView(int id) {
        return findViewById(id);
    }
}
