/*
 * Hosts the TV sign-in screen, which offers two routes: a name and password form sent through
 * LoginPresenter, and a QR code loaded in the background and then polled for an auth token.
 * Background work runs on bolts Tasks and returns to the UI thread through helper continuations
 * and runnables, which reach this activity's private state through the static accessors. The flags
 * isQrLoading, isStopped and isCaptchaLoading guard against starting the same load twice or
 * working while stopped. onStop cancels all QR work, and onStart starts a fresh QR load, so each
 * visible session gets its own code.
 */
package com.bilibili.tv.ui.usercenter.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bilibili.BuildInfo;
import com.bilibili.GiftInfo;
import com.bilibili.QrLoginKey;
import com.bilibili.AuthRequests;
import com.bilibili.api.base.util.ApiError;
import com.bilibili.ApiClient;
import com.bilibili.IoUtils;
import com.bilibili.Analytics;
import com.bilibili.ActionModeCallbacks;
import com.bilibili.LoginPresenter;
import com.bilibili.EditTextClickListener;
import com.bilibili.AuthResultMapper;
import com.bilibili.QrLoginKeyRequestContinuation;
import com.bilibili.QrLoginKeyRequest;
import com.bilibili.CaptchaLoadedContinuation;
import com.bilibili.CaptchaLoader;
import com.bilibili.QrTimeoutCallback;
import com.bilibili.LoginFocusListener;
import com.bilibili.QrLoginKeyLoadedContinuation;
import com.bilibili.QrLoginKeyLoader;
import com.bilibili.QrReloadRunnable;
import com.bilibili.AuthResultContinuation;
import com.bilibili.LoginResultContinuation;
import com.bilibili.AuthTokenReceivedContinuation;
import com.bilibili.HttpConnections;
import com.bilibili.InputMethodUtils;
import com.bilibili.ToastHelper;
import com.bilibili.Logger;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.base.BaseActivity;
import com.bilibili.tv.ui.base.LoadingImageView;
import com.bilibili.tv.widget.DrawButton;
import com.bilibili.tv.widget.DrawEditText;
import com.bilibili.tv.widget.DrawRelativeLayout;
import com.facebook.common.executors.UiThreadImmediateExecutorService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import bolts.Continuation;
import bolts.Task;
import tv.danmaku.bili.api.exception.BiliApiException;

/**
 * Also acts as the presenter's callback, so login progress and results come back through
 * onLoginStart, onLoginSuccess and onLoginFailed.
 */
public class LoginActivity extends BaseActivity
        implements View.OnClickListener, View.OnFocusChangeListener, LoginPresenter.Callback {

    public static final String TAG = "LoginActivity";
    private static final String QR_LOG_TAG = "QRLogin";
    /**
     * Pause between two polls of the QR login status, and after a retryable error.
     */
    private static final long RETRY_DELAY_MS = 3000;
    private View captchaRoot;
    private ImageView barcodeImage;
    private TextView qrErrorTips;
    private ProgressBar qrLoadingView;
    private View focusedView;
    private ProgressBar captchaLoadingView;

    private DrawRelativeLayout qrErrorHolder;
    private View captchaRefresh;
    private ImageView qrErrorRefresh;
    private ImageView captchaImage;
    private DrawButton loginButton;
    private DrawEditText nameInput;
    private DrawEditText passwordInput;
    private DrawEditText captchaInput;

    private LoadingImageView loadingView;
    private LoginPresenter loginPresenter;

    /**
     * Set by loadQrImage; startQrLoading refuses to start while it is true. Helpers clear it
     * through setQrLoading.
     */
    private boolean isQrLoading;
    /**
     * Set in onStop before the pending work is cancelled, so QR loads or polls requested
     * afterwards do nothing until onStart clears it.
     */
    private boolean isStopped = false;
    private boolean isCaptchaLoading = false;
    /**
     * Background loop that polls the QR login status. It is held so it can be stopped on stop or
     * before a new poll starts.
     */
    private AuthResultTask authResultTask;
    /**
     * Completion source that the polling chain in pollAuthResult waits on. Cancelling it stops
     * that chain at its onSuccess step.
     */
    private Task<String>.TaskCompletionSource authTokenTask;
    /**
     * 3 * 50 * 1000 = 150000 ms, that is 150 seconds from a scanned QR key until MSG_QR_TIMEOUT
     * fires.
     */
    private static final long QR_TIMEOUT_MS = 3 * 50 * 1000;
    private static final int MSG_QR_TIMEOUT = 1;

    private View.OnClickListener clickListener = new EditTextClickListener(this);
    private Handler.Callback handlerCallback = new QrTimeoutCallback(this);
    /**
     * Bound to the main looper, so the timeout callback and the delayed retry runnables always run
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), handlerCallback);

    /**
     * These static accessors let the helper listeners, loaders and continuations read and change
     * this activity's private fields and call its private methods.
     */
    public static View getFocusedView(LoginActivity activity) {
        return activity.focusedView;
    }

    public static View setFocusedView(LoginActivity activity, View focusedView) {
        activity.focusedView = focusedView;
        return focusedView;
    }

    public static ImageView getCaptchaImage(LoginActivity activity) {
        return activity.captchaImage;
    }

    public static ProgressBar getCaptchaLoadingView(LoginActivity activity) {
        return activity.captchaLoadingView;
    }

    public static Task.TaskCompletionSource getAuthTokenTask(LoginActivity activity) {
        return activity.authTokenTask;
    }

    public static void startQrLoading(LoginActivity activity) {
        activity.startQrLoading();
    }

    public static void showQrBitmap(LoginActivity activity, Bitmap bitmap) {
        activity.showQrBitmap(bitmap);
    }

    public static void setupEditText(LoginActivity activity, EditText editText) {
        activity.setupEditText(editText);
    }

    public static void handleQrScanned(LoginActivity activity, QrLoginKey loginKey) {
        activity.handleQrScanned(loginKey);
    }

    public static void handleQrError(LoginActivity activity, Exception e) {
        activity.handleQrError(e);
    }

    public static boolean setQrLoading(LoginActivity activity, boolean isQrLoading) {
        activity.isQrLoading = isQrLoading;
        return isQrLoading;
    }

    public static void scheduleQrRetry(LoginActivity activity) {
        activity.scheduleQrRetry();
    }

    public static boolean setCaptchaLoading(LoginActivity activity, boolean isCaptchaLoading) {
        activity.isCaptchaLoading = isCaptchaLoading;
        return isCaptchaLoading;
    }

    /**
     * Started for a result; onLoginSuccess reports RESULT_OK to the caller.
     */
    public static void launch(Activity acivity, int requestCode) {
        Intent intent = new Intent(acivity, LoginActivity.class);
        acivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window when a keyboard appears, so the inputs are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_login);

        nameInput = (DrawEditText) findView(R.id.name);
        passwordInput = (DrawEditText) findView(R.id.password);
        loginButton = (DrawButton) findView(R.id.login_button);
        captchaInput = (DrawEditText) findView(R.id.captcha);
        captchaRoot = findView(R.id.captcha_root);
        DrawRelativeLayout captchaAction = (DrawRelativeLayout) findView(R.id.captcha_action);
        captchaImage = (ImageView) findView(R.id.captcha_image);
        captchaRefresh = findView(R.id.captcha_refresh);
        captchaLoadingView = (ProgressBar) findView(R.id.captcha_loading);

        qrErrorHolder = (DrawRelativeLayout) findView(R.id.qr_error_holder);
        qrErrorTips = (TextView) findView(R.id.qr_error_tips);
        qrLoadingView = (ProgressBar) findView(R.id.qr_loading);
        barcodeImage = (ImageView) findView(R.id.barcode);
        qrErrorRefresh = (ImageView) findView(R.id.qr_error_refresh);
        // Tapping the QR error box restarts the QR load (see onClick).
        qrErrorHolder.setOnClickListener(this);

        loadingView = (LoadingImageView) findView(R.id.loading_view);

        nameInput.setUpDrawable(R.drawable.shadow_white_rect);
        passwordInput.setUpDrawable(R.drawable.shadow_white_rect);
        loginButton.setUpDrawable(R.drawable.shadow_white_rect);
        captchaInput.setUpDrawable(R.drawable.shadow_white_rect);
        captchaAction.setUpDrawable(R.drawable.shadow_white_rect);
        qrErrorHolder.setUpDrawable(R.drawable.shadow_white_rect);

        loginPresenter = new LoginPresenter(this);
        loginPresenter.setCallback(this);

        loginButton.setOnClickListener(this);
        captchaAction.setOnClickListener(this);
        // Every focus change in the content view goes to LoginFocusListener, which receives this
        // activity.
        getWindow().findViewById(android.R.id.content).getViewTreeObserver().
                addOnGlobalFocusChangeListener(new LoginFocusListener(this));
        captchaAction.setOnFocusChangeListener(this);
        qrErrorHolder.setOnFocusChangeListener(this);

        Analytics.report("tv_login_pageview");

        // TYPE_NULL stops focus alone from opening the soft keyboard on a TV remote. Text entry
        // starts through the click listener set below instead.
        nameInput.setInputType(InputType.TYPE_NULL);
        passwordInput.setInputType(InputType.TYPE_NULL);
        // Set after the input type so the password stays masked.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        captchaInput.setInputType(InputType.TYPE_NULL);

        nameInput.setOnClickListener(clickListener);
        passwordInput.setOnClickListener(clickListener);
        captchaInput.setOnClickListener(clickListener);

        // Turns off the text selection action mode on all three inputs.
        nameInput.setCustomSelectionActionModeCallback(ActionModeCallbacks.disableSelection());
        passwordInput.setCustomSelectionActionModeCallback(ActionModeCallbacks.disableSelection());
        captchaInput.setCustomSelectionActionModeCallback(ActionModeCallbacks.disableSelection());
    }

    /**
     * Puts an input back into its non-typing state. The password field gets masking again, and the
     * other fields get plain display with a null transformation.
     */
    private void setupEditText(EditText editText) {
        editText.setInputType(InputType.TYPE_NULL);

        if (editText == passwordInput) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(null);
        }
    }

    /**
     * Checks the form before calling the presenter. The name and password must both be non-empty.
     * The captcha is required only while its row is visible, but it is always passed, even when
     * empty.
     */
    private void submitLogin() {
        String name = nameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String captcha = captchaInput.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            ToastHelper.showShort(this, "请输入正确的用户名和密码");
            return;
        }
        if (captchaRoot.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captcha)) {
            ToastHelper.showShort(this, getString(R.string.login_input_captcha));
            return;
        }
        // Hides the keyboard for whichever view has focus before the request starts.
        InputMethodUtils.hideSoftInput(this, getCurrentFocus(), 0);
        loginPresenter.login(name, password, captcha);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
        cancelPendingTasks();
    }

    /**
     * Removes the pending QR timeout, recycles the shown QR bitmap, and stops both the token wait
     * and the status poll. It is used on stop and before every new QR load.
     */
    private void cancelPendingTasks() {
        handler.removeMessages(MSG_QR_TIMEOUT);
        clearQrBitmap();
        cancelAuthTokenTask();
        cancelAuthResultTask();
    }

    private void cancelAuthTokenTask() {
        // A completed task is left as it is. Only a running one is cancelled and dropped, so its
        // downstream chain sees a cancellation instead of a token.
        if (authTokenTask != null && !authTokenTask.getTask().isCompleted()) {
            Logger.debug(QR_LOG_TAG, "cancel running auth token task !!");
            authTokenTask.trySetCancelled();
            authTokenTask = null;
        }
    }

    private void cancelAuthResultTask() {
        if (authResultTask != null) {
            Logger.debug(QR_LOG_TAG, "cancel running auth result task !!");
            // Passing true makes the poll loop end at its next check. A fetch or sleep already in
            // progress still finishes first.
            authResultTask.cancel(true);
            authResultTask = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        // Each return to the foreground starts a new QR code, because onStop discarded the last
        // one.
        startQrLoading();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The name field starts with focus, and focusedView is seeded to match.
        nameInput.requestFocus();
        nameInput.setUpEnabled(true);
        focusedView = nameInput;
    }

    private void startQrLoading() {
        // Skipped while a load is running or the activity is stopped, so repeated clicks or
        // restarts do not stack loads.
        if (isQrLoading || isStopped) return;
        // Focus moves to the login button before the error box switches to its loading look.
        if (focusedView != null && focusedView == qrErrorHolder) {
            loginButton.requestFocus();
        }
        qrErrorHolder.setVisibility(View.VISIBLE);
        qrErrorTips.setVisibility(View.GONE);
        qrErrorRefresh.setVisibility(View.GONE);
        qrLoadingView.setVisibility(View.VISIBLE);
        // Clears the old code, timeout and polls before the new key is fetched, so results from
        // the old key cannot run alongside the new one.
        cancelPendingTasks();
        loadQrImage();
    }

    /**
     * Error look: the image is released and the box shows the tip and the refresh icon without the
     * spinner.
     */
    private void showQrErrorState() {
        clearQrBitmap();
        qrErrorHolder.setVisibility(View.VISIBLE);
        qrErrorTips.setVisibility(View.VISIBLE);
        qrErrorRefresh.setVisibility(View.VISIBLE);
        qrLoadingView.setVisibility(View.GONE);
    }

    private void showQrBitmap(Bitmap bitmap) {
        // The previous code is recycled first. The new bitmap is also stored as a view tag so
        // clearQrBitmap can find and recycle it later.
        clearQrBitmap();
        qrErrorHolder.setVisibility(View.GONE);
        qrErrorTips.setVisibility(View.GONE);
        qrErrorRefresh.setVisibility(View.GONE);
        qrLoadingView.setVisibility(View.GONE);
        barcodeImage.setImageBitmap(bitmap);
        barcodeImage.setTag(R.id.barcode, bitmap);
    }

    /**
     * Detaches the image before recycling, so the view never draws a recycled bitmap. The tag is
     * kept, and the isRecycled check stops a second recycle.
     */
    private void clearQrBitmap() {
        Object tag = barcodeImage.getTag(R.id.barcode);
        if (tag instanceof Bitmap) {
            barcodeImage.setImageBitmap(null);
            if (!((Bitmap) tag).isRecycled()) {
                ((Bitmap) tag).recycle();
            }
        }
    }

    private void scheduleQrTimeout() {
        // Only one timeout can be pending, so calling this again does not push the deadline back.
        if (!handler.hasMessages(MSG_QR_TIMEOUT)) {
            handler.sendEmptyMessageDelayed(MSG_QR_TIMEOUT, QR_TIMEOUT_MS);
        }
    }

    private void loadQrImage() {
        isQrLoading = true;
        Logger.info(QR_LOG_TAG, "start load qr image url");
        // The key is fetched off the main thread, and the continuation that handles the result
        // runs on the UI thread.
        Task.callInBackground(new QrLoginKeyLoader(this)).continueWith(new QrLoginKeyLoadedContinuation(this),
                Task.UI_THREAD_EXECUTOR);
    }

    private void handleQrError(Exception e) {
        showQrErrorState();
    }

    /**
     * Runs three steps for a loaded key: the key request, the status polling, and the 150-second
     * timeout.
     */
    private void handleQrScanned(QrLoginKey loginKey) {
        requestQrLoginKey(loginKey);
        startAuthPolling(loginKey);
        scheduleQrTimeout();
    }

    private void scheduleQrRetry() {
        // Reloads the QR code half a second later through QrReloadRunnable.
        handler.postDelayed(new QrReloadRunnable(this), 500L);
    }

    private void startAuthPolling(QrLoginKey loginKey) {
        // Any earlier token wait and poll are stopped first, so at most one poll loop is tracked
        // at a time.
        cancelAuthTokenTask();
        cancelAuthResultTask();
        // While stopped, no new poll is started. This covers a key result that arrives after
        // onStop.
        if (!isStopped) {
            authTokenTask = Task.create();
            authResultTask = new AuthResultTask(getApplicationContext(), loginKey);
            Task.callInBackground(authResultTask).continueWith(new AuthResultContinuation(this), Task.UI_THREAD_EXECUTOR);
            // Must run after authTokenTask is assigned, because the chain is built on that task.
            pollAuthResult();
        }
    }

    private void pollAuthResult() {
        // Chain: once the token task succeeds, AuthTokenReceivedContinuation runs on the UI
        // thread. AuthResultMapper then maps the result to a GiftInfo task on a background thread.
        // LoginResultContinuation finally handles the outcome on the UI thread. A cancelled token
        // task skips the onSuccess step.
        authTokenTask.getTask().onSuccess(new AuthTokenReceivedContinuation(this), Task.UI_THREAD_EXECUTOR)
                .continueWithTask(createAuthResultMapper(), Task.BACKGROUND_EXECUTOR)
                .continueWith(new LoginResultContinuation(this), Task.UI_THREAD_EXECUTOR);
    }

    @NonNull
    private Continuation<String, Task<GiftInfo>> createAuthResultMapper() {
        return new AuthResultMapper(this);
    }

    /**
     * Blocking Callable run by Task.callInBackground. It polls the QR login status until a token
     * arrives or it is cancelled.
     */
    static class AuthResultTask implements Callable {
        private Context appContext;
        private QrLoginKey loginInfo;
        /**
         * Starts true. Only cancel can clear it, and the poll loop reads it once per round.
         */
        private AtomicBoolean running = new AtomicBoolean(true);

        @Override
        public Object call() throws Exception {
            return poll();
        }

        public AuthResultTask(Context context, QrLoginKey loginKey) {
            loginInfo = loginKey;
            appContext = context;
        }

        public void cancel(boolean mayInterruptIfRunning) {
            // The flag is set to the inverse of the argument: cancel(true) stops the loop, and
            // cancel(false) leaves it running.
            running.set(!mayInterruptIfRunning);
        }

        /**
         * Returns the first non-empty token. It returns null if the loop is cancelled, and it
         * rethrows API errors that are not retryable. For example, an ApiError with code -626 is
         * retried after 3 s, while code -1 is thrown at once.
         */
        public String poll() throws Exception {
            String auth_token;
            ApiClient client = ApiClient.getInstance(appContext);
            while (running.get()) {
                try {
                    auth_token = client.fetch(AuthRequests.QrLoginStatus
                            .create(appContext, loginInfo.oauthKey));
                } catch (VolleyError e) {
                    // A VolleyError that is not an ApiError, or an ApiError with code -626, counts
                    // as retryable.
                    if (e instanceof ApiError
                            && ((ApiError) e).mCode != -626) {
                        e.printStackTrace();
                        throw e;
                    }
                    SystemClock.sleep(RETRY_DELAY_MS);
                    continue;
                }
                // An empty or null result means no token yet, so the loop waits and asks again.
                if (!TextUtils.isEmpty(auth_token)) {
                    return auth_token;
                }
                SystemClock.sleep(RETRY_DELAY_MS);
            }
            return null;
        }
    }

    private void requestQrLoginKey(QrLoginKey loginKey) {
        // The key request runs in the background. Its continuation runs only on success, on the UI
        // thread.
        Task.callInBackground(new QrLoginKeyRequest(this, loginKey))
                .onSuccess(new QrLoginKeyRequestContinuation(this), Task.UI_THREAD_EXECUTOR);
    }

    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        handlerCallback = null;
        // Drops the pending QR timeout and any queued reload runnables before the handler
        // reference is cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // Detaches the presenter callback so a late login result cannot call into a destroyed
        // activity.
        loginPresenter.setCallback(null);
        loginPresenter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qr_error_holder:
                startQrLoading();
                break;
            case R.id.login_button:
                submitLogin();
                // The click is reported even when validation stops the submit.
                Analytics.report("tv_login_submit_click");
                break;
            case R.id.captcha_action:
                refreshCaptcha();
                break;
        }
    }

    @Override
    public void onLoginStart() {
        showLoadingView();
    }

    @Override
    public void onLoginSuccess() {
        hideLoadingView();
        setResult(RESULT_OK);
        ToastHelper.showShort(this, getString(R.string.login_success));
        finish();
    }

    /**
     * Code -105 is handled as a captcha demand. The first time, the captcha row is revealed. If
     * the row is already shown, the typed captcha is cleared as wrong. Either way a new image
     * loads and the captcha input gets focus. Other codes show the presenter's message.
     */
    @Override
    public void onLoginFailed(BiliApiException exception) {
        hideLoadingView();
        if (exception.mCode == -105) {
            if (captchaRoot.getVisibility() == View.VISIBLE) {
                captchaInput.setText(null);
                ToastHelper.showLong(this, getString(R.string.login_error_captcha_error));
            } else {
                captchaRoot.setVisibility(View.VISIBLE);
                ToastHelper.showLong(this, getString(R.string.login_input_captcha));
            }
            refreshCaptcha();
            captchaInput.requestFocus();
        } else {
            ToastHelper.showLong(this, loginPresenter.getErrorMessage(this, exception));
        }
    }

    /**
     * The flag stops overlapping loads while the spinner replaces the image. Helpers clear it
     * through setCaptchaLoading. The continuation runs at once when the task finishes on the UI
     * thread, and is posted there otherwise.
     */
    public final void refreshCaptcha() {
        if (!isCaptchaLoading) {
            isCaptchaLoading = true;
            captchaLoadingView.setVisibility(View.VISIBLE);
            captchaImage.setVisibility(View.GONE);
            Task.callInBackground(new CaptchaLoader(this)).continueWith(new CaptchaLoadedContinuation(this),
                    UiThreadImmediateExecutorService.getInstance());
        }
    }

    /**
     * Downloads and decodes a captcha image with blocking network calls, so it must not run on the
     * main thread. It returns null for a status other than 200, for an IOException, or for data
     * that does not decode. The connection is always closed in finally.
     */
    public static Bitmap loadCaptchaBitmap(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection httpConnection = null;
        try {
            httpConnection = HttpConnections.open(imageUrl,
                    BuildInfo.userAgent(), 6000, 12000);
            // Follows redirects, so a redirected image URL still ends in a 200 response.
            httpConnection.setInstanceFollowRedirects(true);
            httpConnection.connect();
            int httpStatusCode = httpConnection.getResponseCode();
            if (httpStatusCode == 200) {
                InputStream input = httpConnection.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {
                    IoUtils.copy(input, output);
                } finally {
                    IoUtils.closeQuietly(input);
                }
                byte[] data = output.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. A 100x40 captcha
                // takes 8000 bytes rather than 16000.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } catch (Exception e) {
                    Logger.error(TAG, "decoding Bitmap of CAPTCHA failed.", e);
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "Loading CAPTCHA image failed.", e);
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return bitmap;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.captcha_action:
                // The refresh icon shows only while the captcha button has focus. INVISIBLE keeps
                // its layout space.
                captchaRefresh.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.qr_error_holder:
                // The QR error box asks the user to refresh while focused, and shows the load
                // error text otherwise.
                qrErrorTips.setText(hasFocus ? R.string.login_qr_refresh : R.string.login_qr_load_error);
                break;
        }
    }
}
