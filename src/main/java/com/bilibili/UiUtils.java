package com.bilibili;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.bilibili.tv.ui.base.BaseActivity;

/** Helpers of the home screen. */
public class UiUtils {
    /** The exit question is always asked. */
    public static boolean skipExitConfirm() {
        return false;
    }

    public static int getDimensionPixelSize(int id) {
        return DimenHelper.getPixelSize(id);
    }

    public static int getColor(int id) {
        return DimenHelper.getColor(id);
    }

    /** A rounded rectangle of the colour; the radius is a dimen. */
    public static Drawable createBackground(int radiusId, int colorId) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getDimensionPixelSize(radiusId));
        drawable.setColor(getColor(colorId));
        return drawable;
    }

    /** The screen a view's context belongs to. */
    public static BaseActivity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof BaseActivity))
            context = ((ContextWrapper) context).getBaseContext();
        return (BaseActivity) context;
    }
}
