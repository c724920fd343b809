/*
 * Computes a value at most once, on the first getValue, and caches it. UninitializedValue.INSTANCE
 * marks the unset state, so null can be a real result. Once the value is set, reads go through the
 * volatile field without locking; before that, a reader takes the lock and checks again, so only
 * one thread runs the initializer, which is then dropped.
 */
package app.core;

import app.function.NoArgFunction;
import app.internal.Checks;
import app.internal.ConstructorMarker;

import java.io.Serializable;

final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
    private volatile Object value;
    private NoArgFunction<? extends T> initializer;
    private final Object lock;

    public SynchronizedLazyImpl(NoArgFunction<? extends T> initializer, Object lock) {
        Checks.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        this.lock = lock != null ? lock : this;
    }

    public SynchronizedLazyImpl(NoArgFunction initializer, Object lock, int mask, ConstructorMarker marker) {
        // Bit 2 of the mask marks the lock as defaulted, so the lock is replaced with null and the
        // instance locks on itself.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public boolean isInitialized() {
        return this.value != UninitializedValue.INSTANCE;
    }

    @Override
    public T getValue() {
        Object _v = this.value;
        if (_v != UninitializedValue.INSTANCE) {
            return (T)_v;
        } else {
            synchronized(this.lock) {
                Object v = this.value;
                // Rechecked under the lock because another thread may have stored the value while
                // this one waited.
                if (v == UninitializedValue.INSTANCE) {
                    NoArgFunction<? extends T> function = this.initializer;
                    Checks.checkNotNull(function);
                    Object invoked = function.invoke();
                    v = invoked;
                    this.value = invoked;
                    // Releases the initializer once its result is stored. Later calls never reach
                    // this branch, because value no longer holds the marker.
                    this.initializer = null;
                }

                return (T)v;
            }
        }
    }

    @Override
    public String toString() {
        // isInitialized is checked first, so toString never triggers the initializer.
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
