/*
 * Lazily inflates one root layout and caches child views looked up by id. getRootView inflates
 * once and returns the same root afterwards, and findView searches that root and remembers each
 * found view in a SparseArray keyed by id.
 */
package tv.danmaku.videoplayer.basic.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewProvider implements IViewProvider {

    private ViewGroup mRootView;
    private Context mContext;
    private int mRootLayoutId;
    private SparseArray<View> mCacheViews = new SparseArray<>();

    public BaseViewProvider(@NonNull Context context, int rootLayoutId) {
        mContext = context;
        mRootLayoutId = rootLayoutId;
    }

    @Override
    public final ViewGroup getRootView(@Nullable ViewGroup container) {
        if (mRootView == null) {
            // attachToRoot is false, so the container only supplies layout params; later calls
            // return this first root whatever container they pass.
            mRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(mRootLayoutId, container, false);
        }
        return mRootView;
    }

    @Override
    public final synchronized View findView(@IdRes int viewId) {
        View view = mCacheViews.get(viewId);
        if (view == null) {
            // If findView runs before getRootView, the root is inflated here with a null container
            // and later container arguments are ignored.
            view = getRootView(null).findViewById(viewId);
            // Ids not found are not cached, so each lookup of a missing id searches the tree
            // again.
            if (view != null) {
                mCacheViews.put(viewId, view);
            }
        }
        return view;
    }
}
