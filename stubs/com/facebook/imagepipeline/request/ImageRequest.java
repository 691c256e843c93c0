// Stand-in for Fresco's ImageRequest (Fresco, React Native's image pipeline, is native): the image's URI.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequest {
    private final Uri sourceUri;

    private ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    /**
     * A null uri still gives a request here; Fresco's fromUri returns null.
     */
    public static ImageRequest fromUri(Uri uri) {
        return new ImageRequest(uri);
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}
