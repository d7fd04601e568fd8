/*
 * Stand-in for leanback-v17's BackgroundManager: the activity's window shows the bitmap that is
 * set as its background.
 */
package android.support.v17.leanback.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;

public class BackgroundManager {
    private final Activity mActivity;
    private Window mWindow;

    private BackgroundManager(Activity activity) {
        mActivity = activity;
    }

    public static BackgroundManager getInstance(Activity activity) {
        return new BackgroundManager(activity);
    }

    public void attach(Window window) {
        mWindow = window;
    }

    public void setBitmap(Bitmap bitmap) {
        if (mWindow != null)
            mWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), bitmap));
    }
}
