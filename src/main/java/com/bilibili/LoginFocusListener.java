/*
 * On each focus change in the login screen's view tree, a DrawEditText losing focus gets
 * setUpEnabled(false) and is set up again by LoginActivity. A DrawEditText gaining focus gets
 * setUpEnabled(true), and the activity is then told which view is focused.
 */
package com.bilibili;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;
import com.bilibili.tv.widget.DrawEditText;

/** Follows the focus on the login screen: the focused field shows its frame. */
public class LoginFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private final LoginActivity mActivity;

    public LoginFocusListener(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (oldFocus instanceof DrawEditText) {
            ((DrawEditText) oldFocus).setUpEnabled(false);
            LoginActivity.setupEditText(mActivity, (EditText) oldFocus);
        }
        if (newFocus instanceof DrawEditText)
            ((DrawEditText) newFocus).setUpEnabled(true);
        // Runs on every focus change, including when the new view is not a DrawEditText.
        LoginActivity.setFocusedView(mActivity, newFocus);
    }
}
