/*
 * Callback that fills position and alpha arrays for a view's focus slide.
 */
package android.support.v17.leanback.app;

import android.view.View;

interface SlideCallback {
    boolean getSlide(View target, boolean focusIn, int[] position, float[] alpha);
}
