/*
 * Rejects a null initializer, then builds a SynchronizedLazyImpl whose mask value 2 makes it drop
 * the lock argument and synchronize on itself.
 */
package app.core;

import app.function.NoArgFunction;
import app.internal.Checks;

class LazyFactory {
    public static <T> Lazy<T> createLazy(NoArgFunction<? extends T> initializer) {
        Checks.checkNotNullParameter(initializer, "initializer");
        return new SynchronizedLazyImpl<>(initializer, null, 2, null);
    }
}
