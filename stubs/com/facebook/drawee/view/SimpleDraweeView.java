// Stand-in for Fresco's SimpleDraweeView (Fresco, React Native's image pipeline, is native): an ImageView that shows the
// image at a URI, fetched and decoded by the ImagePipeline in the background.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SimpleDraweeView extends ImageView {
    /**
     * Loads on one daemon thread of its own and calls setImageBitmap; Fresco's view instead sets a
     * controller that draws through its drawee hierarchy.
     */
    private static final Executor LOADER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SimpleDraweeView");
        thread.setDaemon(true);
        return thread;
    });

    private volatile String uri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the image once loaded, unless another URI was set meanwhile; a failed load leaves the view as it is. */
    public void setImageURI(final String uriString) {
        uri = uriString;
        // A null string fails in Uri.parse here, whereas Fresco's view treats null as clearing the
        // image.
        ImageRequest request = ImageRequest.fromUri(Uri.parse(uriString));
        Fresco.getImagePipeline().fetchDecodedImage(request, null).subscribe(
                new DataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        CloseableImage image = dataSource.getResult().get();
                        if (image instanceof CloseableBitmap) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (uriString.equals(uri)) {
                                    setImageBitmap(((CloseableBitmap) image).getUnderlyingBitmap());
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    }

                    @Override
                    public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    }

                    @Override
                    public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    }
                }, LOADER);
    }
}
