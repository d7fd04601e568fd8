/*
 * Drawee controller that leaves drawable creation and release to PipelineDraweeController and also
 * closes its own held image reference, fetchImage, when a drawable is released or the controller
 * is finalized.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.imagepipeline.image.CloseableImage;

import java.util.concurrent.Executor;

public class PipelineDraweeStaticBitmapController extends PipelineDraweeController {
    /**
     * Owned reference; it is closed and nulled together so it is closed at most once across
     * releaseDrawable and finalize.
     */
    private CloseableReference<CloseableImage> fetchImage;


    public PipelineDraweeStaticBitmapController(Resources resources, DeferredReleaser deferredReleaser, Executor uiThreadExecutor, Supplier<DataSource<CloseableReference<CloseableImage>>> dataSourceSupplier, String id, Object callerContext) {
        super(resources, deferredReleaser, null, uiThreadExecutor, dataSourceSupplier, id, callerContext);
    }

    @Override
    protected Drawable createDrawable(CloseableReference<CloseableImage> closeableReference) {
        return super.createDrawable(closeableReference);
    }

    @Override
    protected void releaseDrawable(Drawable drawable) {
        // The superclass releases the drawable first, then the extra reference is dropped.
        super.releaseDrawable(drawable);
        if (fetchImage != null) {
            CloseableReference.closeSafely(fetchImage);
            fetchImage = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Fallback close for a reference still held if releaseDrawable never ran before
        // collection.
        if (fetchImage != null) {
            CloseableReference.closeSafely(fetchImage);
            fetchImage = null;
        }
        super.finalize();
    }
}
