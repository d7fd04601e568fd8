package com.bilibili;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.bilibili.tv.BiliTVApplication;

/**
 * The application's resources, for code that has no context of its own.
 */
public class DimenHelper {
    private static Resources resources() {
        return BiliTVApplication.getInstance().getResources();
    }

    public static int getColor(int id) {
        return resources().getColor(id, null);
    }

    public static String getString(int id) {
        return resources().getString(id);
    }

    public static Drawable getDrawable(int id) {
        // A drawable of its own, so that a tint set on it stays on it.
        return resources().getDrawable(id, null).mutate();
    }

    public static int getPixelSize(int id) {
        return resources().getDimensionPixelSize(id);
    }

    public static int getDimensionPixelSize(int id) {
        return getPixelSize(id);
    }

    /** A rounded rectangle: corner radius and stroke width are dimens, fill and stroke colours. */
    public static Drawable getRoundedBackground(int radiusId, int strokeWidthId, int fillColorId, int strokeColorId) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getPixelSize(radiusId));
        drawable.setColor(getColor(fillColorId));
        drawable.setStroke(getPixelSize(strokeWidthId), getColor(strokeColorId));
        return drawable;
    }
}
