// Stand-in for Fresco's ImagePipeline (Fresco, React Native's image pipeline, is native): fetches an image's bytes with
// OkHttp (React Native's shared client) and decodes them with BitmapFactory.
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.react.modules.network.OkHttpClientProvider;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Request;
import okhttp3.Response;

public final class ImagePipeline {

    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest imageRequest, Object callerContext) {
        // Nothing is fetched until subscribe, and nothing is cached between calls; Fresco starts
        // the request here and keeps memory and disk caches.
        return new DecodedImageSource(imageRequest);
    }

    private static final class DecodedImageSource implements DataSource<CloseableReference<CloseableImage>> {
        private final ImageRequest request;
        private volatile CloseableReference<CloseableImage> result;
        private volatile Throwable failure;

        DecodedImageSource(ImageRequest request) {
            this.request = request;
        }

        @Override
        public CloseableReference<CloseableImage> getResult() {
            return result;
        }

        @Override
        public Throwable getFailureCause() {
            return failure;
        }

        @Override
        public void subscribe(DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber, Executor executor) {
            // The fetch itself runs on the subscriber's executor, and onProgressUpdate is never
            // called; in Fresco the executor only delivers callbacks.
            executor.execute(() -> {
                fetchOnce();
                if (result != null) {
                    dataSubscriber.onNewResult(this);
                } else {
                    dataSubscriber.onFailure(this);
                }
            });
        }

        private synchronized void fetchOnce() {
            if (result != null || failure != null) {
                return;
            }
            try {
                Request httpRequest = new Request.Builder().url(request.getSourceUri().toString()).build();
                try (Response response = OkHttpClientProvider.getOkHttpClient().newCall(httpRequest).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    byte[] bytes = response.body().bytes();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        throw new IOException("Not an image");
                    }
                    result = CloseableReference.of(new CloseableBitmap(bitmap));
                }
            } catch (Throwable e) {
                failure = e;
            }
        }
    }
}
