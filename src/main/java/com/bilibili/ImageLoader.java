package com.bilibili;

import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.DraweeView;

/**
 * Shows images in the newer screens' views through Fresco (started by the application).
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** The URL of one of the app's drawables, for the image views. */
    public static String getResourceUrl(int resId) {
        return "res:///" + resId;
    }

    public void displayImage(String url, ImageView view) {
        if (view instanceof DraweeView)
            ((DraweeView<?>) view).setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url))
                    .setOldController(((DraweeView<?>) view).getController()).build());
        else
            view.setImageURI(Uri.parse(url));
    }

    public void display(String url, ImageView view) {
        displayImage(url, view);
    }

    /** Shows the image and tells the listener when it has loaded or failed. */
    @SuppressWarnings("unchecked")
    public void load(String url, DraweeView<?> view, ControllerListener listener) {
        view.setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url))
                .setControllerListener(listener).setOldController(view.getController()).build());
    }
}
