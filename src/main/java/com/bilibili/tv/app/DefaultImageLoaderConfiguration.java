/*
 * Builds the default Universal Image Loader setup: a configuration builder with a 100 MB disk
 * cache, FIFO task order and one cached size per image in memory, plus default display options for
 * any load that passes none of its own. getDefaultConfiguration builds it directly, while the
 * builder variant lets callers adjust settings first.
 */
package com.bilibili.tv.app;

import android.content.Context;

import com.bilibili.tv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class DefaultImageLoaderConfiguration {

    /**
     * The image cache size
     */
    private static final int CACHE_SIZE = 100 * 1024 * 1024;

    // -------------------------------------------------------

    public static ImageLoaderConfiguration.Builder getDefaultConfigurationBuilder(
            Context context) {
        // Built on the application context so the configuration does not hold an activity.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext());
        builder.denyCacheImageMultipleSizesInMemory();
        builder.tasksProcessingOrder(QueueProcessingType.FIFO);
        builder.discCacheSize(CACHE_SIZE);
        builder.defaultDisplayImageOptions(getDefaultOptions());
        return builder;
    }

    private static DisplayImageOptions getDefaultOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The same 16:10 placeholder is shown while loading, for an empty URI and on failure.
        builder.showStubImage(R.drawable.bili_default_tv_16_10);
        builder.showImageForEmptyUri(R.drawable.bili_default_tv_16_10);
        builder.showImageOnFail(R.drawable.bili_default_tv_16_10);
        // Resetting clears a recycled view's old image before the new one loads.
        builder.resetViewBeforeLoading(true);
        // Images fade in over 200 ms after a 50 ms delay, and are cached both in memory and on
        // disk.
        builder.displayer(new FadeInBitmapDisplayer(200));
        builder.delayBeforeLoading(50);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        return builder.build();
    }

    public static ImageLoaderConfiguration getDefaultConfiguration(
            Context context) {
        return getDefaultConfigurationBuilder(context).build();
    }
}
