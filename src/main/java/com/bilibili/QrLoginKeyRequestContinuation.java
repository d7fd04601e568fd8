/*
 * Takes the finished bitmap task and passes its bitmap to LoginActivity.showQrBitmap, but only
 * while the activity is not finishing.
 */
package com.bilibili;

import android.graphics.Bitmap;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

import bolts.Continuation;
import bolts.Task;

/** On the main thread: shows the drawn QR code. */
public class QrLoginKeyRequestContinuation implements Continuation<Bitmap, Void> {
    private final LoginActivity mActivity;

    public QrLoginKeyRequestContinuation(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public Void then(Task<Bitmap> task) {
        // If the activity is finishing, the result is dropped and nothing is shown on a screen
        // that is closing.
        if (!mActivity.isFinishing())
            LoginActivity.showQrBitmap(mActivity, task.getResult());
        return null;
    }
}
