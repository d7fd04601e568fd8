/*
 * Supplier that hands out a new PipelineDraweeStaticBitmapControllerBuilder on each get, all
 * sharing one image pipeline, one controller factory and one listener set fixed at construction.
 * The shorter constructors fill in the global ImagePipelineFactory instance, which must already be
 * set up, and a null listener set.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.util.Set;

public class PipelineDraweeStaticBitmapControllerBuilderSupplier implements Supplier<PipelineDraweeStaticBitmapControllerBuilder> {
    private final Context mContext;
    private final ImagePipeline mImagePipeline;
    private final PipelineDraweeStaticBitmapControllerFactory mPipelineDraweeControllerFactory;
    private final Set<ControllerListener> mBoundControllerListeners;

    public PipelineDraweeStaticBitmapControllerBuilderSupplier(Context context) {
        this(context, ImagePipelineFactory.getInstance());
    }

    public PipelineDraweeStaticBitmapControllerBuilderSupplier(Context context, ImagePipelineFactory imagePipelineFactory) {
        // The null listener set is passed unchanged to every builder's superclass.
        this(context, imagePipelineFactory, null);
    }

    public PipelineDraweeStaticBitmapControllerBuilderSupplier(Context context, ImagePipelineFactory imagePipelineFactory, Set<ControllerListener> boundControllerListeners) {
        mContext = context;
        mImagePipeline = imagePipelineFactory.getImagePipeline();
        // One factory is shared by all builders; it uses the shared DeferredReleaser and an
        // executor that runs work at once when already on the UI thread.
        mPipelineDraweeControllerFactory = new PipelineDraweeStaticBitmapControllerFactory(context.getResources(), DeferredReleaser.getInstance(), UiThreadImmediateExecutorService.getInstance());
        mBoundControllerListeners = boundControllerListeners;
    }

    @Override
    public PipelineDraweeStaticBitmapControllerBuilder get() {
        // A new builder each time, since a builder holds per-request state such as the URI and
        // resize options that would otherwise leak between callers.
        return new PipelineDraweeStaticBitmapControllerBuilder(mContext, mPipelineDraweeControllerFactory, mImagePipeline, mBoundControllerListeners);
    }

}
