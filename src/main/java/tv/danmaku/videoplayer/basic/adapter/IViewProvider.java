/*
 * Supplies a player's root view and id-based child lookups; BaseViewProvider implements it with
 * one-time inflation and a view cache.
 */
package tv.danmaku.videoplayer.basic.adapter;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public interface IViewProvider {

    ViewGroup getRootView(@Nullable ViewGroup container);

    View findView(@IdRes int viewId);
}
