/*
 * Factory that holds the resources, deferred releaser and UI-thread executor shared by all
 * controllers and combines them with the per-request data source supplier, id and caller context.
 * The builder calls it only when the previous controller is absent or of another type.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.res.Resources;

import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.imagepipeline.image.CloseableImage;

import java.util.concurrent.Executor;

public class PipelineDraweeStaticBitmapControllerFactory {
    private Resources mResources;
    private DeferredReleaser mDeferredReleaser;
    private Executor mUiThreadExecutor;

    public PipelineDraweeStaticBitmapControllerFactory(Resources resources, DeferredReleaser deferredReleaser, Executor uiThreadExecutor) {
        mResources = resources;
        mDeferredReleaser = deferredReleaser;
        mUiThreadExecutor = uiThreadExecutor;
    }

    public PipelineDraweeStaticBitmapController newController(Supplier<DataSource<CloseableReference<CloseableImage>>> dataSourceSupplier, String id, Object callerContext) {
        // Allocates a new controller on every call; reusing existing controllers is handled by the
        // builder.
        return new PipelineDraweeStaticBitmapController(mResources, mDeferredReleaser, mUiThreadExecutor, dataSourceSupplier, id, callerContext);
    }

}
