/*
 * Adds focus highlighting to leanback grid items: a focused item scales up and an unfocused one
 * returns to normal size. setupGridItemFocusHighlight installs a GridItemFocusHighlight on the
 * adapter. On each focus change it marks the view selected and drives a FocusAnimator cached in
 * the view's tag. Scale factors come from resources and are loaded once into a static table shared
 * by all highlights.
 */
package com.bilibili.tv.app;

import android.content.res.Resources;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.bilibili.tv.R;

public class Hightlighter {

    public static void setupGridItemFocusHighlight(ItemBridgeAdapter adapter,
                                                   int zoomIndex) {
        adapter.setFocusHighlight(new GridItemFocusHighlight(zoomIndex));
    }

    public static class FocusAnimator {
        private View mView;
        private int mDuration;
        private float mScaleDiff;
        private ViewPropertyAnimator mAnimator;

        public FocusAnimator(View view, float scale, int duration) {
            mView = view;
            mDuration = duration;
            // Only the difference from 1 is kept; e.g. scale 1.1 gives 0.1, so selecting targets
            // 1.1 and deselecting targets 1.0.
            mScaleDiff = scale - 1f;
            mAnimator = view.animate();
            mAnimator.setDuration(mDuration);
        }

        public void animateFocus(boolean select, boolean immediate) {
            // Cancelling first lets the new target replace any animation still running.
            endAnimation();
            float end = select ? 1 : 0;
            final float newScale = 1f + mScaleDiff * end;
            if (select) {
                mAnimator.scaleX(newScale);
                mAnimator.scaleY(newScale);
            } else {
                mAnimator.scaleX(1f);
                mAnimator.scaleY(1f);
            }
            // Immediate mode sets the scale straight on the view instead of starting the animator.
            if (immediate) {
                mView.setScaleX(newScale);
                mView.setScaleY(newScale);
            } else {
                mAnimator.start();
            }
        }

        void endAnimation() {
            mAnimator.cancel();
        }
    }

    static class GridItemFocusHighlight implements FocusHighlight {

        /**
         * Slot 0 holds 1 (no zoom), and slots 1 to 3 hold the small, medium and large factors from
         * resources, filled on first use.
         */
        private static float[] sScaleFactor = new float[4];

        private int mScaleIndex;
        private static final int DURATION_MS = 150;

        GridItemFocusHighlight(int zoomIndex) {
            // Out-of-range indices fall back to 2, the medium factor; e.g. -1 and 4 both give
            // medium.
            if (zoomIndex < 0 || zoomIndex >= sScaleFactor.length) {
                mScaleIndex = 2;
            } else {
                mScaleIndex = zoomIndex;
            }
        }

        private static void lazyInit(Resources res) {
            // A zero in slot 0 marks the table as not yet loaded, since loading sets slot 0 to 1.
            if (sScaleFactor[0] == 0) {
                sScaleFactor[0] = 1f;
                sScaleFactor[1] = res.getFraction(
                        R.fraction.lb_focus_zoom_factor_small, 1, 1);
                sScaleFactor[2] = res.getFraction(
                        R.fraction.lb_focus_zoom_factor_medium, 1, 1);
                sScaleFactor[3] = res.getFraction(
                        R.fraction.lb_focus_zoom_factor_large, 1, 1);
            }
        }

        private float getScale(View view) {
            lazyInit(view.getResources());
            return sScaleFactor[mScaleIndex];
        }

        private void viewFocused(View view, boolean hasFocus) {
            view.setSelected(hasFocus);
            // The animator is created once per view and stored in its tag, so the scale picked at
            // first focus stays with that view even if a highlight with another index later
            // handles it.
            Object object = view.getTag(R.id.lb_focus_animator);
            FocusAnimator animator;
            if (object == null) {
                animator = new FocusAnimator(view, getScale(view), DURATION_MS);
                view.setTag(R.id.lb_focus_animator, animator);
            } else {
                animator = (FocusAnimator) object;
            }
            animator.animateFocus(hasFocus, false /* immediate */);
        }

        @Override
        public void onItemFocused(View view, boolean hasFocus) {
            viewFocused(view, hasFocus);
        }

    }

}
