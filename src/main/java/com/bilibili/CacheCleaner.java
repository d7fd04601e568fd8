package com.bilibili;

import com.facebook.drawee.backends.pipeline.Fresco;

/** Frees the images held in memory when the home closes. */
public class CacheCleaner {
    public static void clear() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }
}
