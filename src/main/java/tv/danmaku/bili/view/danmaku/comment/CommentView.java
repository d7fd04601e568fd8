/*
 * Shows one comment. CommentItem.getView calls bind, which sets text and style and resets the
 * position. The caller then measures the view, because startDanmakuAnimation uses the measured
 * size to take a row from DanmakuLayout. Scrolling comments animate translationX across the
 * viewport. Static ones are centred and kept for their duration by a no-op alpha animation. A
 * comment that starts late begins part-way along its path with only the remaining time. When the
 * animation ends without being cancelled, the view posts MSG_COMMENT_FINISHED with itself to the
 * handler.
 */
package tv.danmaku.bili.view.danmaku.comment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import tv.danmaku.bili.view.danmaku.DanmakuAnimationTicker;
import tv.danmaku.bili.view.danmaku.DanmakuConfig;
import tv.danmaku.bili.view.danmaku.DanmakuLayout;

/**
 * The view of one comment in engine 1: flies across the viewport or stays at the top or bottom
 * for its duration, then posts message 10001 with itself to the player's handler.
 */
public class CommentView extends TextView {
    public static final int MSG_COMMENT_FINISHED = 10001;

    /**
     * Held weakly so the view does not keep the handler alive; when it is unset or cleared, no
     * finish message is sent.
     */
    public WeakReference<Handler> mWeakHandler;

    private CommentItem mItem;
    private int mViewPortWidth;
    private int mViewPortHeight;
    private ObjectAnimator mAnimator;

    public CommentView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public CommentItem getItem() {
        return mItem;
    }

    public int getCommentType() {
        // 0 before any bind; 0 matches none of the layout's top or bottom types.
        return mItem == null ? 0 : mItem.getCommentType();
    }

    void bind(CommentItem item, int viewPortWidth, int viewPortHeight) {
        mItem = item;
        mViewPortWidth = viewPortWidth;
        mViewPortHeight = viewPortHeight;
        setText(item.getBody());
        setTextColor(item.getTextColor());
        // The shadow is drawn around the glyphs with no offset, in the default shadow colour.
        setShadowLayer(DanmakuConfig.sDanmakuStrokenWidthScaled, 0, 0, DanmakuConfig.SHADOW_COLOR_DEFAULT);
        // The item's size is taken as pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getSize());
        // Resets the position, because a reused view keeps its last translation.
        setTranslationX(0);
        setTranslationY(0);
    }

    /**
     * Scales the text by the matrix's scale; a null matrix keeps it.
     */
    public void setDmkMatrix(Matrix matrix) {
        if (matrix != null && mItem != null) {
            float[] values = new float[9];
            matrix.getValues(values);
            // Only the x scale is applied. It should run before measuring, because a new text size
            // changes the measured width.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mItem.getSize() * values[Matrix.MSCALE_X]);
        }
    }

    public void measureUnspecified() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
    }

    public void startDanmakuAnimation(DanmakuLayout layout, DanmakuAnimationTicker ticker) {
        // Example: ticker 10500, item time 10000, duration 4000 gives elapsed 500 and a remaining
        // 3500 ms. A fly-left comment 200 px wide in a 1280 px viewport then starts at 1280 +
        // (-1480 × 0.125) = 1095.
        long elapsed = Math.max(0, ticker.currentOffsetTickMillis() - mItem.mTimeMilli);
        long duration = Math.max(1, mItem.getDuration() - elapsed);
        int width = getMeasuredWidth();
        // obtainTop uses the measured height, so the view must be measured before this call.
        setTranslationY(layout.obtainTop(this, getMeasuredHeight(), ticker.currentOffsetTickMillis()));
        int type = mItem.getCommentType();
        if (type == DanmakuConfig.COMMENT_TYPE_FLY_TO_LEFT || type == DanmakuConfig.COMMENT_TYPE_FLY_TO_RIGHT) {
            // Fly-left starts just past the right edge and ends fully off the left edge; fly-right
            // does the reverse.
            float from = type == DanmakuConfig.COMMENT_TYPE_FLY_TO_LEFT ? mViewPortWidth : -width;
            float to = type == DanmakuConfig.COMMENT_TYPE_FLY_TO_LEFT ? -width : mViewPortWidth;
            float progress = (float) elapsed / mItem.getDuration();
            mAnimator = ObjectAnimator.ofFloat(this, "translationX", from + (to - from) * progress, to);
        } else {
            setTranslationX((mViewPortWidth - width) / 2f);
            // This animation changes nothing visible and only times how long the comment stays.
            mAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 1f);
        }
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(duration);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // On Android, cancelling also calls onAnimationEnd, so this flag keeps a cancelled
            // view from reporting that it finished.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Handler handler = mWeakHandler == null ? null : mWeakHandler.get();
                if (!mCancelled && handler != null)
                    handler.obtainMessage(MSG_COMMENT_FINISHED, CommentView.this).sendToTarget();
            }
        });
        mAnimator.start();
    }

    public void pauseAnimation() {
        // These do nothing before an animation has started or after clearAnimation.
        if (mAnimator != null)
            mAnimator.pause();
    }

    public void resumeAnimation() {
        if (mAnimator != null)
            mAnimator.resume();
    }

    @Override
    public void clearAnimation() {
        // Also cancels the comment's own animator, which sends no finish message, and drops it so
        // pause and resume do nothing afterwards.
        super.clearAnimation();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
