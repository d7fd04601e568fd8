/*
 * Runs after the captcha load task finishes. It clears the activity's loading flag, hides the
 * loading view, and shows the image view only when a bitmap arrived.
 */
package com.bilibili;

import android.graphics.Bitmap;
import android.view.View;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

import bolts.Continuation;
import bolts.Task;

/** On the main thread: shows the captcha image, or leaves it hidden when it failed to load. */
public class CaptchaLoadedContinuation implements Continuation<Bitmap, Void> {
    private final LoginActivity mActivity;

    public CaptchaLoadedContinuation(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public Void then(Task<Bitmap> task) {
        LoginActivity.setCaptchaLoading(mActivity, false);
        LoginActivity.getCaptchaLoadingView(mActivity).setVisibility(View.GONE);
        // A failed task leaves the result null, so the image view is not changed and keeps
        // whatever visibility it had.
        Bitmap bitmap = task.getResult();
        if (bitmap != null) {
            LoginActivity.getCaptchaImage(mActivity).setImageBitmap(bitmap);
            LoginActivity.getCaptchaImage(mActivity).setVisibility(View.VISIBLE);
        }
        return null;
    }
}
