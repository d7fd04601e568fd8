/*
 * Fresco controller builder that turns URIs into ImageRequests with preview-frame decoding and
 * optional resizing, and yields PipelineDraweeStaticBitmapController instances. Call
 * setMeasurement before setUri, because the resize options are copied into the request when setUri
 * builds it. On build, obtainController reuses the previous controller when it has this type,
 * otherwise asks the factory for a new one; the data source supplier then calls
 * getDataSourceForRequest, which chooses between a bitmap-cache lookup and a full fetch and
 * decode.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Set;

public class PipelineDraweeStaticBitmapControllerBuilder extends AbstractDraweeControllerBuilder<PipelineDraweeStaticBitmapControllerBuilder, ImageRequest, CloseableReference<CloseableImage>, ImageInfo> {
    private final ImagePipeline mImagePipeline;
    private PipelineDraweeStaticBitmapControllerFactory mDraweeControllerFactory;
    /**
     * Built once per builder and attached to every request; it asks the decoder for the preview
     * frame, so an animated source yields a single still image.
     */
    private ImageDecodeOptions mStaticBitmapDecodeOps;
    /**
     * Null means requests are made without resizing.
     */
    private ResizeOptions mResizeOptions = null;

    public PipelineDraweeStaticBitmapControllerBuilder(Context context, PipelineDraweeStaticBitmapControllerFactory draweeControllerFactory, ImagePipeline imagePipeline, Set<ControllerListener> boundControllerListeners) {
        super(context, boundControllerListeners);
        mImagePipeline = imagePipeline;
        mDraweeControllerFactory = draweeControllerFactory;
        mStaticBitmapDecodeOps = ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build();
    }

    /**
     * Positive sizes set the resize; e.g. setMeasurement(200, 100) twice keeps the first
     * ResizeOptions object, while setMeasurement(0, 100) clears resizing.
     */
    public PipelineDraweeStaticBitmapControllerBuilder setMeasurement(int width, int height) {
        if (width > 0 && height > 0) {
            if (mResizeOptions == null || mResizeOptions.width != width || mResizeOptions.height != height) {
                mResizeOptions = new ResizeOptions(width, height);
            }
        } else {
            mResizeOptions = null;
        }
        return this;
    }

    @Override
    public PipelineDraweeStaticBitmapControllerBuilder setUri(Uri uri) {
        // A null URI clears the image request; any other URI gets a request carrying the current
        // decode and resize options.
        return uri == null ? super.setImageRequest(null) : super.setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).setImageDecodeOptions(mStaticBitmapDecodeOps).setResizeOptions(mResizeOptions).build());
    }

    @Override
    public PipelineDraweeStaticBitmapControllerBuilder setUri(String uriString) {
        // Parsed strings go through the Uri overload so they get the same decode and resize
        // options.
        return (uriString == null ? super.setImageRequest(null) : setUri(Uri.parse(uriString)));
    }


    @Override
    protected PipelineDraweeStaticBitmapControllerBuilder getThis() {
        return this;
    }

    @Override
    protected PipelineDraweeStaticBitmapController obtainController() {
        DraweeController oldController = getOldController();
        PipelineDraweeStaticBitmapController controller;
        // Reusing a controller of the same type just reinitializes it with the new supplier, id
        // and caller context instead of allocating a new one.
        if (oldController instanceof PipelineDraweeStaticBitmapController) {
            controller = (PipelineDraweeStaticBitmapController) oldController;
            controller.initialize(obtainDataSourceSupplier(), generateUniqueControllerId(), getCallerContext());
        } else {
            controller = mDraweeControllerFactory.newController(obtainDataSourceSupplier(), generateUniqueControllerId(), getCallerContext());
        }
        return controller;
    }

    @Override
    protected DataSource<CloseableReference<CloseableImage>> getDataSourceForRequest(ImageRequest imageRequest, Object callerContext, boolean b) {
        // When the flag is true only the bitmap memory cache is queried; when false the pipeline
        // fetches and decodes the image.
        return b ? mImagePipeline.fetchImageFromBitmapCache(imageRequest, callerContext) : mImagePipeline.fetchDecodedImage(imageRequest, callerContext);
    }
}
