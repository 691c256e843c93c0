/*
 * Turns a bitmap into PNG-encoded bytes held in memory.
 */
package com.cyrilix.device;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

final public class BitmapUtil {

    /**
     * PNG bytes of the bitmap; the bitmap is left as it is (not recycled).
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }
}
