/*
 * Callbacks a host activity forwards to player components: lifecycle steps, focus, new intents,
 * activity results, configuration and multi-window changes, and input. The boolean input methods
 * report whether the event was consumed, which AbsPlayerAdapter combines across its chain.
 */
package tv.danmaku.videoplayer.basic.adapter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IActivityMonitor {

    void onActivityCreate(Bundle bundle);

    void onActivityStart();

    void onWindowFocusChanged(boolean focus);

    void onNewIntent(Intent newIntent);

    void onActivityResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onMultiWindowModeChanged(boolean isInMultiWindowMode);

    void onActivityPause();

    void onActivityStop();

    /**
     * Separate from onActivityDestroy, giving implementers a step before the activity finishes.
     */
    void beforeActivityFinish();

    void onActivitySaveInstanceState(Bundle outState);

    void onActivityDestroy();

    boolean onTouchEvent(MotionEvent motionEvent);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onBackPressed();
}
