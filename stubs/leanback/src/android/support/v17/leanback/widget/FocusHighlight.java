/*
 * Stand-in for the old leanback-v17 FocusHighlight (not served at the API the app calls): the
 * zoom factors and the callback that an ItemBridgeAdapter makes when an item gains or loses focus.
 */
package android.support.v17.leanback.widget;

import android.view.View;

public interface FocusHighlight {
    int ZOOM_FACTOR_NONE = 0;
    int ZOOM_FACTOR_SMALL = 1;
    int ZOOM_FACTOR_MEDIUM = 2;
    int ZOOM_FACTOR_LARGE = 3;

    void onItemFocused(View view, boolean hasFocus);
}
