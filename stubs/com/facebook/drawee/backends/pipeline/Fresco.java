// Stand-in for Fresco's entry point (Fresco, React Native's image pipeline, is native): the one ImagePipeline.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.core.ImagePipeline;

public final class Fresco {
    private static final ImagePipeline IMAGE_PIPELINE = new ImagePipeline();

    private Fresco() {
    }

    /**
     * Works without Fresco.initialize; real Fresco throws when called before it.
     */
    public static ImagePipeline getImagePipeline() {
        return IMAGE_PIPELINE;
    }
}
