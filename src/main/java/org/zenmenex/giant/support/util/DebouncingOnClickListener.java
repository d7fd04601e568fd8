/*
 * Click listener that passes a click to doClick only when over 300 ms have passed since this
 * instance's last click and no debounced click from any instance is still pending.
 */
package org.zenmenex.giant.support.util;

import android.view.View;

public abstract class DebouncingOnClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 300;
    private static boolean sEnabled = true;
    private long lastClickTime = 0;
    private static final Runnable ENABLE_AGAIN = new Runnable() {
        @Override
        public void run() {
            sEnabled = true;
        }
    };

    @Override

    public final void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            // Click event has occurred, now enable the button for the next tick.
            if (sEnabled) {
                // The flag is static, so it blocks every instance until ENABLE_AGAIN runs from the
                // view's message queue.
                sEnabled = false;
                v.post(ENABLE_AGAIN);
                doClick(v);
            }
        }
    }

    public abstract void doClick(View v);
}
