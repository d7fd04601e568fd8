/*
 * Logs in with a name, password and captcha off the main thread: BLACallLogin gets a token and
 * AccountManager stores it. The outcome reaches the callback in onPostExecute, after onLoginStart
 * was sent at the start, and is dropped if no callback is set by then. getErrorMessage turns a
 * failure's code into text for the screen.
 */
package com.bilibili;

import android.content.Context;
import android.os.AsyncTask;

import com.bilibili.tv.R;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.call.BLACallLogin;
import tv.danmaku.bili.api2.entity.BLAToken;

/**
 * Password login on the old api2 login (key, RSA, login), then the account's details; tells its
 * callback on the main thread.
 */
public class LoginPresenter {
    public interface Callback {
        void onLoginStart();

        void onLoginSuccess();

        void onLoginFailed(BiliApiException exception);
    }

    private final Context mContext;
    private Callback mCallback;

    public LoginPresenter(Context context) {
        // Only the application context is kept, so the presenter and its background task hold no
        // reference to the context that was passed in.
        mContext = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void login(final String name, final String password, final String captcha) {
        if (mCallback != null)
            mCallback.onLoginStart();
        // The result type is the error; null means the login and the token's storage both
        // succeeded.
        new AsyncTask<Void, Void, BiliApiException>() {
            @Override
            protected BiliApiException doInBackground(Void... params) {
                try {
                    BLAToken token = BLACallLogin.call(mContext, name, password, captcha, 0, null);
                    AccountManager.getInstance(mContext).login(token);
                    return null;
                } catch (BiliApiException e) {
                    return e;
                } catch (Exception e) {
                    // Any other exception is wrapped, so the callback only ever sees
                    // BiliApiException.
                    return new BiliApiException(e);
                }
            }

            @Override
            protected void onPostExecute(BiliApiException error) {
                // The callback is read when the task ends, so a callback set or cleared while the
                // login runs is the one used.
                if (mCallback == null)
                    return;
                if (error == null)
                    mCallback.onLoginSuccess();
                else
                    mCallback.onLoginFailed(error);
            }
        }.execute();
    }

    public String getErrorMessage(Context context, BiliApiException exception) {
        switch (exception.mCode) {
            case -627:
                return context.getString(R.string.login_failed_password_error);
            case -625:
                return context.getString(R.string.login_failed_too_many_password_error);
            default:
                // Any other code falls through here; for example, -400 gives 登录失败！-400.
                return "登录失败！" + exception.mCode;
        }
    }
}
