/*
 * Stand-in for the old leanback-v17 FocusHighlightHelper: items of a browse grid zoom in while
 * they have the focus, by the leanback zoom factors (lb_focus_zoom_factor_*).
 */
package android.support.v17.leanback.widget;

import android.content.res.Resources;
import android.view.View;

public class FocusHighlightHelper {
    public static void setupBrowseItemFocusHighlight(ItemBridgeAdapter adapter, final int zoomIndex) {
        adapter.setFocusHighlight(new FocusHighlight() {
            @Override
            public void onItemFocused(View view, boolean hasFocus) {
                view.setSelected(hasFocus);
                float scale = hasFocus ? getScale(view.getResources(), zoomIndex) : 1f;
                view.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
            }
        });
    }

    static float getScale(Resources res, int zoomIndex) {
        String name;
        switch (zoomIndex) {
            case FocusHighlight.ZOOM_FACTOR_NONE:
                return 1f;
            case FocusHighlight.ZOOM_FACTOR_SMALL:
                name = "lb_focus_zoom_factor_small";
                break;
            case FocusHighlight.ZOOM_FACTOR_LARGE:
                name = "lb_focus_zoom_factor_large";
                break;
            default:
                name = "lb_focus_zoom_factor_medium";
        }
        // Looks the fraction up by name in the app's package and gives 1 (no zoom) when it is
        // absent. Leanback reads its own lb_focus_zoom_factor resources.
        int id = res.getIdentifier(name, "fraction", "com.bilibili.tv");
        return id == 0 ? 1f : res.getFraction(id, 1, 1);
    }
}
