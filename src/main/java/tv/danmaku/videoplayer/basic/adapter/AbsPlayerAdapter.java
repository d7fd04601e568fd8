/*
 * Base for a chain of player adapters in which each adapter has at most one child and one parent,
 * linked by attach. Lifecycle callbacks are passed straight down the chain. Key, touch and back
 * input is first offered to this adapter's own handler, then passed to the child unless an
 * intercept hook stops it, and the two results are OR-ed. Events raised with sendEvent climb to
 * the root adapter and are then delivered downward through onReceiveEvent, so the chain must be
 * linked before events are sent.
 */
package tv.danmaku.videoplayer.basic.adapter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import tv.danmaku.videoplayer.basic.event.IEventMonitor;

public abstract class AbsPlayerAdapter<T extends AbsPlayerAdapter> implements IActivityMonitor, IEventMonitor {

    /**
     * Next adapter down; null ends the chain, and every forwarding method checks it.
     */
    protected T mChildAdapter;
    /**
     * Set only by the parent's attach; null marks this adapter as the root, where sendEvent turns
     * into onReceiveEvent.
     */
    protected T mParenAdapter;

    /**
     * Subclass overrides must call super, otherwise every adapter below stops receiving this
     * callback; the same holds for each lifecycle method in this class.
     */
    @Override
    @CallSuper
    public void onActivityCreate(@Nullable Bundle bundle) {
        if (mChildAdapter != null) {
            mChildAdapter.onActivityCreate(bundle);
        }
    }

    @CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        if (mChildAdapter != null) {
            mChildAdapter.onViewCreated(view, bundle);
        }
    }

    @CallSuper
    @Override
    public void onActivityStart() {
        if (mChildAdapter != null) {
            mChildAdapter.onActivityStart();
        }
    }

    @CallSuper
    @Override
    public void onWindowFocusChanged(boolean focus) {
        if (mChildAdapter != null) {
            mChildAdapter.onWindowFocusChanged(focus);
        }
    }

    @CallSuper
    @Override
    public void onNewIntent(Intent intent) {
        if (mChildAdapter != null) {
            mChildAdapter.onNewIntent(intent);
        }
    }

    @CallSuper
    @Override
    public void onActivityResume() {
        if (mChildAdapter != null) {
            mChildAdapter.onActivityResume();
        }
    }

    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mChildAdapter != null) {
            mChildAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @CallSuper
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mChildAdapter != null) {
            mChildAdapter.onConfigurationChanged(newConfig);
        }
    }

    @CallSuper
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (mChildAdapter != null) {
            mChildAdapter.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @CallSuper
    @Override
    public void onActivityPause() {
        if (mChildAdapter != null) {
            mChildAdapter.onActivityPause();
        }
    }

    @CallSuper
    @Override
    public void onActivityStop() {
        if (mChildAdapter != null) {
            mChildAdapter.onActivityStop();
        }
    }

    @CallSuper
    @Override
    public void beforeActivityFinish() {
        if (mChildAdapter != null) {
            mChildAdapter.beforeActivityFinish();
        }
    }

    @CallSuper
    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        if (mChildAdapter != null) {
            mChildAdapter.onActivitySaveInstanceState(outState);
        }
    }

    @CallSuper
    @Override
    public void onActivityDestroy() {
        if (mChildAdapter != null) {
            mChildAdapter.onActivityDestroy();
        }
    }

    /**
     * Final so subclasses change behavior only through onKeyDownEvent and onInterceptKeyDown; the
     * child still sees the key after this adapter handled it unless interception returns true,
     * e.g. own true, intercept false, child false gives true, while intercept true skips the child
     * entirely.
     */
    @CallSuper
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        handled = onKeyDownEvent(keyCode, event);
        // The intercept hook receives this adapter's own result, so it can block the child only
        // when the key was already handled.
        handled = (!onInterceptKeyDown(keyCode, event, handled)
                && mChildAdapter != null && mChildAdapter.onKeyDown(keyCode, event))
                || handled;
        return handled;
    }

    /**
     * 处理KeyDown事件
     *
     * @return true - 已处理，false - 未处理
     */
    protected boolean onKeyDownEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 拦截KeyDown事件
     *
     * @return true - 不向下级传递，false - 继续传递
     */
    protected boolean onInterceptKeyDown(int keyCode, KeyEvent event, boolean handled) {
        return false;
    }

    /**
     * Same order as onKeyDown: own handler, then interception, then the child, with the results
     * OR-ed.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        handled = onKeyUpEvent(keyCode, event);
        handled = (!onInterceptKeyUp(keyCode, event, handled)
                && mChildAdapter != null && mChildAdapter.onKeyUp(keyCode, event))
                || handled;
        return handled;
    }

    /**
     * 处理KeyUp事件
     *
     * @return true - 已处理，false - 未处理
     */
    protected boolean onKeyUpEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 拦截KeyUp事件
     *
     * @return true - 不向下级传递，false - 继续传递
     */
    protected boolean onInterceptKeyUp(int keyCode, KeyEvent event, boolean handled) {
        return false;
    }

    /**
     * dispatchTouchEvent here is this adapter's own handler hook, not the View method of that
     * name; the child is skipped only when onInterceptTouch returns true.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled;
        handled = dispatchTouchEvent(motionEvent);
        handled = (!onInterceptTouch(motionEvent, handled) &&
                mChildAdapter != null && mChildAdapter.onTouchEvent(motionEvent)) || handled;
        return handled;
    }

    protected boolean dispatchTouchEvent(@NonNull MotionEvent motionEvent) {
        return false;
    }

    protected boolean onInterceptTouch(MotionEvent motionEvent, boolean handled) {
        return false;
    }

    /**
     * Back presses follow the key order: onBackEvent first, then onInterceptBack decides whether
     * the child is asked, and true from either side means consumed.
     */
    @CallSuper
    @Override
    public final boolean onBackPressed() {
        boolean handled;
        handled = onBackEvent();
        handled = (!onInterceptBack(handled)
                && mChildAdapter != null && mChildAdapter.onBackPressed())
                || handled;
        return handled;
    }

    /**
     * 拦截Back事件
     *
     * @return true - 不向下级传递，false - 继续传递
     */
    protected boolean onInterceptBack(boolean handled) {
        return false;
    }

    /**
     * 处理Back事件
     *
     * @return true - 已处理，false - 未处理
     */
    protected boolean onBackEvent() {
        return false;
    }

    /**
     * Routes every event to the root first, so delivery always starts at the top and runs down
     * through onReceiveEvent, including back to the adapter that sent it.
     */
    @CallSuper
    @Override
    public void sendEvent(String event, Object... args) {
        if (mParenAdapter != null) {
            mParenAdapter.sendEvent(event, args);
        } else {
            onReceiveEvent(event, args);
        }
    }

    /**
     * Overrides must call super for the event to keep travelling to adapters below.
     */
    @CallSuper
    @Override
    public void onReceiveEvent(String event, Object... args) {
        if (mChildAdapter != null) {
            mChildAdapter.onReceiveEvent(event, args);
        }
    }

    /**
     * Links both directions and returns this adapter, not the child, so a.attach(b).attach(c)
     * replaces b with c as a's child; building a three-level chain needs b.attach(c) as a separate
     * call. Any earlier child is replaced without its parent field being cleared.
     */
    public final AbsPlayerAdapter attach(@NonNull T adapter) {
        mChildAdapter = adapter;
        mChildAdapter.setParentAdapter((T) this);
        return this;
    }

    /**
     * Only attach calls this in the code shown, keeping child and parent links paired.
     */
    protected final void setParentAdapter(@NonNull T adapter) {
        mParenAdapter = adapter;
    }

}
