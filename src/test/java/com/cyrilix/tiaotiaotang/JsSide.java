/*
 * Plays the JavaScript side of the app in tests. It registers itself as the React context's event
 * listener and records every emitted event. It invokes module methods with an Answer appended as
 * the promise. It also offers waitFor, which pumps the main looper until a condition holds or ten
 * seconds pass.
 */
package com.cyrilix.tiaotiaotang;

import android.os.Looper;

import com.facebook.react.ReactInstance;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the JS side of the running app, as the React Native stand-in joins it. */
public final class JsSide implements ReactContext.JSEventListener {

    public static final class Event {
        /**
         * Null for events not tied to a view.
         */
        public final Integer viewId;
        public final String name;
        public final Object body;

        Event(Integer viewId, String name, Object body) {
            this.viewId = viewId;
            this.name = name;
            this.body = body;
        }
    }

    /** A JS promise: records the one answer a module gives. */
    public static final class Answer implements Promise {
        /**
         * done is written after the result fields and every field is volatile, so a thread that
         * sees done as true also sees the value or error.
         */
        public volatile boolean done;
        public volatile Object value;
        public volatile String code;
        public volatile String message;
        public volatile Throwable error;

        @Override
        public void resolve(@Nullable Object value) {
            this.value = value;
            done = true;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            this.code = code;
            this.error = throwable;
            done = true;
        }

        @Override
        public void reject(Throwable throwable) {
            this.error = throwable;
            done = true;
        }

        /** Waits for the answer; true when it resolved. */
        public boolean await() {
            waitFor(() -> done);
            // A reject with a code or a throwable counts as failure, and the details stay in code,
            // message and error.
            return code == null && error == null;
        }
    }

    /**
     * CopyOnWriteArrayList lets named iterate while onEvent adds from another thread, without
     * ConcurrentModificationException.
     */
    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final ReactInstance instance;

    public JsSide() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        instance = app.getReactNativeHost().getReactInstance();
        instance.getReactApplicationContext().setJSEventListener(this);
    }

    @Override
    public void onEvent(@Nullable Integer viewId, String name, @Nullable Object body) {
        events.add(new Event(viewId, name, body));
    }

    /** A JS call that ends with a promise. */
    public Answer call(String module, String method, Object... args) {
        Answer answer = new Answer();
        // The answer goes in as the last argument, where a promise-taking module method expects
        // it; for example, call("M", "f", 1) invokes f(1, answer).
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = answer;
        instance.invoke(module, method, all);
        return answer;
    }

    public List<Event> named(String name) {
        List<Event> found = new ArrayList<>();
        for (Event event : events) {
            if (event.name.equals(name)) {
                found.add(event);
            }
        }
        return found;
    }

    /** Waits for the first event of that name. */
    public Event await(String name) {
        waitFor(() -> !named(name).isEmpty());
        // Returns the earliest matching event, which may have been recorded before this call.
        return named(name).get(0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out");
            }
            // Idling the main looper runs posted work that may make the condition true, and the
            // short sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after success runs anything the step that satisfied the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
