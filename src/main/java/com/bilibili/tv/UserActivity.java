/*
 * Hosts either UserInfoFragment or LoginFragment in content_frame. The choice depends on whether
 * BLAClient returns the current user's info. onLogin reloads that info and swaps in the info
 * fragment; onLogout swaps the login fragment back. Page start/end and resume/pause are reported
 * to MobclickAgent under the "User" page name.
 */
package com.bilibili.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.bilibili.tv.app.StartActivityAction;
import com.bilibili.tv.fragment.LoginFragment;
import com.bilibili.tv.fragment.UserInfoFragment;
import com.umeng.analytics.MobclickAgent;

import tv.danmaku.android.InputMethodManagerHelper;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAMyInfo;

public class UserActivity extends FragmentActivity {
    private static final String TAG = "User";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // This runs on the main thread during onCreate; a null result selects the login fragment.
        BLAMyInfo info = BLAClient.defaultClient(this).loadMyInfo();
        if (info != null) {
            // commitAllowingStateLoss lets the replacement go through even if the activity state
            // has already been saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, UserInfoFragment.newInstance(info))
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new LoginFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    public static Intent createIntent(Context activity) {
        return new Intent(activity.getApplicationContext(), UserActivity.class);
    }

    public static StartActivityAction getStartAction(Context context) {
        return StartActivityAction.getAction(context, createIntent(context));
    }

    public final void onLogin() {
        // The helper needs a view, so the decor view is used when nothing has focus.
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        InputMethodManagerHelper.hideSoftInput(getApplicationContext(), focus, 0);
        // Unlike loadMyInfo in onCreate, the forced load is used right after login.
        BLAMyInfo info = BLAClient.defaultClient(this).forceLoadMyInfo();
        Log.i("", "get info after login:" + info);
        // Plain commit() throws IllegalStateException if called after the activity has saved its
        // state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, UserInfoFragment.newInstance(info))
                .commit();
    }

    public final void onLogout() {
        // Swaps the login fragment back in with plain commit(), which is subject to the same
        // saved-state rule as onLogin.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new LoginFragment())
                .commit();
    }
}
