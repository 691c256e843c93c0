// Stand-in for Fresco's DataSource (Fresco, React Native's image pipeline, is native): a result produced in the background.
package com.facebook.datasource;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;

public interface DataSource<T> {
    @Nullable
    T getResult();

    @Nullable
    Throwable getFailureCause();

    /** Produces the result on executor (once for all subscribers), then calls onNewResult or onFailure there. */
    void subscribe(DataSubscriber<T> dataSubscriber, Executor executor);
}
