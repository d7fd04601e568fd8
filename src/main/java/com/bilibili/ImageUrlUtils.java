package com.bilibili;

import android.content.Context;

/**
 * The URLs the newer screens load images from. The site's image URLs may leave out the scheme
 * ("//host/path"), which is then http.
 */
public class ImageUrlUtils {
    public static String formatUrl(Context context, String url) {
        return url != null && url.startsWith("//") ? "http:" + url : url;
    }

    public static String getUrl(Context context, String url) {
        return formatUrl(context, url);
    }

    public static String toThumbnailUrl(Context context, String url) {
        return formatUrl(context, url);
    }

    public static String toCoverUrl(Context context, String url) {
        return formatUrl(context, url);
    }

    public static String getSizedUrl(Context context, String url) {
        return formatUrl(context, url);
    }

    public static String normalizeCover(Context context, String url) {
        return formatUrl(context, url);
    }

    public static String normalizeNewCover(Context context, String url) {
        return formatUrl(context, url);
    }
}
