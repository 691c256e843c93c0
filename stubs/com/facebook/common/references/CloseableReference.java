// Stand-in for Fresco's CloseableReference (Fresco, React Native's image pipeline, is native): holds a Closeable value.
package com.facebook.common.references;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableReference<T extends Closeable> implements Closeable {
    private final T value;

    private CloseableReference(T value) {
        this.value = value;
    }

    public static <T extends Closeable> CloseableReference<T> of(T value) {
        return new CloseableReference<>(value);
    }

    public T get() {
        return value;
    }

    @Override
    public void close() throws IOException {
        // Closes the value immediately; Fresco's waits until the last shared reference closes.
        value.close();
    }
}
