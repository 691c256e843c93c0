// Stand-in for Fresco's CloseableImage (Fresco, React Native's image pipeline, is native): a decoded image to close.
package com.facebook.imagepipeline.image;

import java.io.Closeable;

public abstract class CloseableImage implements Closeable {
    @Override
    public abstract void close();
}
