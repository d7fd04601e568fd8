/*
 * Base media controller that inflates its view once, places it in a container and drives
 * visibility and a periodic refresh through two Runnables posted on that view. Showing cancels any
 * pending hide, makes the view visible, may schedule a hide and restarts a refresh loop that calls
 * each registered OnRefreshListener and the onRefresh hook every 500 ms while the view is shown.
 * Hiding, detaching and release cancel both tasks and reset the refresh counter.
 */
package tv.danmaku.videoplayer.basic.mediacontroller;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.videoplayer.core.android.utils.DebugLog;

/**
 * A default {@link IMediaController}.
 */
public abstract class AbsMediaController implements IMediaController {

    private static final String TAG = "MediaController";
    /**
     * Default delay in milliseconds before show() hides the controller again.
     */
    private static final long HIDE_PERIOD = 6000;
    /**
     * Milliseconds between refresh runs; also passed to listeners as the delay.
     */
    private static final long AUTO_REFRESH_PERIOD = 500;
    /**
     * Owner keys recorded by the freeze methods; each owner appears at most once.
     */
    private List<String> mFrezzRequest = new ArrayList<String>();
    /**
     * Made by inflateController on the first attachTo and null until then, which the show and hide
     * methods check for.
     */
    private ViewGroup mControllerView;
    /**
     * Count of timed refresh runs since the last hide; reset to 0 on hide, detach and release.
     */
    private int mRefreshCount = 0;
    /**
     * Set by showAlways so that a queued hide task does nothing.
     */
    private boolean mIsShowAlways = false;
    private boolean mIsEnableAutoRefresh = true;
    private OnVisibilityChangedListener mVisibilityChangedListener;
    /**
     * Created by the first registration, so it stays null while no listener has been added.
     */
    private List<OnRefreshListener> mOnRefreshListeners;


    @Override
    public final void attachTo(ViewGroup root) {
        if (mControllerView == null) {
            mControllerView = inflateController(root.getContext(), root);
        }

        ViewParent currentParent = mControllerView.getParent();
        if (currentParent != null) {
            // A view has only one parent, so it must be detached from another container first.
            if (currentParent != root) {
                throw new IllegalArgumentException("please detach from the pre container view before " +
                        "attach to this container view");
            } else {
                // same parent
                show();
                onAttached();
            }
        } else {
            root.addView(mControllerView);
            onAttached();
            show();
        }
    }

    protected void onAttached() {

    }

    @Override
    public final void detachFrom(ViewGroup root) {
        // Both tasks are cancelled before the parent checks, so nothing stays queued even when a
        // check below throws.
        mControllerView.removeCallbacks(mRefreshTask);
        mControllerView.removeCallbacks(mHideTask);
        mRefreshCount = 0;

        ViewParent currentParent = mControllerView.getParent();
        if (currentParent == null) {
            throw new IllegalArgumentException("this controller has not attach to this container view");
        } else if (currentParent != root) {
            throw new IllegalArgumentException("this controller has attach to another container view");
        }

        // hide() sets INVISIBLE and notifies listeners; GONE then removes the view from layout
        // before it leaves the container.
        hide();
        mControllerView.setVisibility(View.GONE);
        root.removeView(mControllerView);
        onDetached();
    }

    protected void onDetached() {
    }

    @Override
    @CallSuper
    public final boolean isAttached() {
        return mControllerView.getParent() != null;
    }

    @Override
    public final void show() {
        if (mControllerView != null) {
            show(HIDE_PERIOD);
        }
    }

    @Override
    public final void show(long timeout) {
        if (mControllerView != null) {
            forceRefresh();
            // Dropping the earlier hide lets only this timeout apply, e.g. show(3000) two seconds
            // after show() hides at 5000 ms instead of 6000.
            mControllerView.removeCallbacks(mHideTask);
            mIsShowAlways = false;
            showMediaController(mControllerView);
            mControllerView.postDelayed(mHideTask, timeout);
            if (mVisibilityChangedListener != null)
                mVisibilityChangedListener.onMediaControllerShown();

            if (mIsEnableAutoRefresh) {
                // Removing before posting keeps a single refresh chain, so repeated shows do not
                // double the refresh rate.
                mControllerView.removeCallbacks(mRefreshTask);
                mControllerView.post(mRefreshTask);
            }

            onShown();
        }
    }

    protected void showMediaController(ViewGroup controller){
        controller.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showAlways() {
        if (mControllerView != null) {
            forceRefresh();
            mControllerView.removeCallbacks(mHideTask);
            // No hide task is posted, so the controller stays until hide() or detach.
            mIsShowAlways = true;
            showMediaController(mControllerView);
            if (mVisibilityChangedListener != null)
                mVisibilityChangedListener.onMediaControllerShown();

            if (mIsEnableAutoRefresh) {
                mControllerView.removeCallbacks(mRefreshTask);
                mControllerView.post(mRefreshTask);
            }

            onShown();
        }
    }

    @Override
    public void onShown() {

    }

    @Override
    public final void hide() {
        if (mControllerView != null) {
            mControllerView.removeCallbacks(mRefreshTask);
            mControllerView.removeCallbacks(mHideTask);
            mRefreshCount = 0;
            mIsShowAlways = false;
            hideMediaController(mControllerView);
            if (mVisibilityChangedListener != null)
                mVisibilityChangedListener.onMediaControllerHide();
            onHide();
        }
    }

    @Override
    public void onHide() {

    }

    public void fressVisiblityState(String owner) {
        if (!mFrezzRequest.contains(owner)) {
            mFrezzRequest.add(owner);
        }
    }

    /**
     * Null owners are skipped; removing an owner not in the list changes nothing.
     */
    public void unfrezzVisiblityState(String owner) {
        if (owner != null) {
            mFrezzRequest.remove(owner);
        }
    }

    @Override
    public final void forceRefresh() {
        // A refresh outside the loop gives listeners and the onRefresh hook count -1 and
        // onUserMoving true, which sets it apart from timed runs that count from 1.
        if (mOnRefreshListeners != null && !mOnRefreshListeners.isEmpty()) {
            for (OnRefreshListener listener : mOnRefreshListeners) {
                if (listener != null) {
                    listener.onRefresh(this, -1, AUTO_REFRESH_PERIOD, true);
                }
            }
        }

        onRefresh(-1, AUTO_REFRESH_PERIOD, true);
    }

    @Override
    public void enableAutoRefresh(boolean enable) {
        // The flag is stored even while hidden; the next show or showAlways follows it.
        mIsEnableAutoRefresh = enable;
        if (mControllerView != null) {
            if (isShowing()) {
                if (mIsEnableAutoRefresh) {
                    mControllerView.removeCallbacks(mRefreshTask);
                    mControllerView.post(mRefreshTask);
                } else {
                    mControllerView.removeCallbacks(mRefreshTask);
                }
            }
        }

    }

    @Override
    public final void registeOnRefreshListener(OnRefreshListener listener) {

        if (mOnRefreshListeners == null) {
            mOnRefreshListeners = Collections.synchronizedList(new ArrayList<OnRefreshListener>());
        }

        if (!mOnRefreshListeners.contains(listener)) {
            mOnRefreshListeners.add(listener);
        }
    }

    @Override
    public final void unregisteOnRefreshListener(OnRefreshListener listener) {
        if (listener != null && mOnRefreshListeners != null && mOnRefreshListeners.contains(listener))
            mOnRefreshListeners.remove(listener);
    }

    protected void hideMediaController(ViewGroup controller){
        controller.setVisibility(View.INVISIBLE);
    }

    @Override
    public final boolean isShowing() {
        // isShown is true only when this view and all its ancestors are visible and it is attached
        // to a window.
        return mControllerView != null && mControllerView.isShown();
    }

    @Override
    public void release() {
        if (mControllerView != null) {
            mControllerView.removeCallbacks(mHideTask);
            mControllerView.removeCallbacks(mRefreshTask);
            mRefreshCount = 0;
        }
    }

    /**
     * Subclass hook called after the listeners on every refresh, with count -1 for forced
     * refreshes.
     */
    protected void onRefresh(int refreshCount, long delay, boolean onUserMoving) {

    }

    /**
     * Builds the controller view; called at most once, on the first attachTo.
     */
    protected abstract ViewGroup inflateController(Context context, ViewGroup container);

    private Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing while showAlways is in effect.
            if (!mIsShowAlways) hide();
        }
    };

    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (mIsEnableAutoRefresh && isShowing()) {
                // An int cannot pass MAX_VALUE, so the run after count MAX_VALUE reports 1 instead
                // of overflowing to a negative value.
                if (mRefreshCount >= Integer.MAX_VALUE) {
                    mRefreshCount = 0;
                }
                mRefreshCount++;
                if (mOnRefreshListeners != null && !mOnRefreshListeners.isEmpty()) {
                    for (OnRefreshListener listener : mOnRefreshListeners) {
                        if (listener != null) {
                            listener.onRefresh(AbsMediaController.this, mRefreshCount, AUTO_REFRESH_PERIOD, false);
                        }
                    }
                }

                onRefresh(mRefreshCount, AUTO_REFRESH_PERIOD, false);

                // Reschedules itself every 500 ms; once hidden or disabled, the check above fails
                // and the chain ends.
                mControllerView.postDelayed(this, AUTO_REFRESH_PERIOD);

                DebugLog.d(TAG, String.format("%s refresh: (%d, %d)",
                        AbsMediaController.this.getClass().getSimpleName(), mRefreshCount, AUTO_REFRESH_PERIOD));
            }
        }
    };

    @Override
    public final void setOnVisibilityChangedListener(
            OnVisibilityChangedListener listener) {
        // Only one visibility listener is kept; a new one replaces the old one and null clears it.
        this.mVisibilityChangedListener = listener;
    }
}
