/*
 * Raw-typed entry point that forwards an initializer to LazyFactory and returns a synchronized
 * lazy value.
 */
package app.core;

import app.function.NoArgFunction;

public final class LazyKt {
    public static Lazy lazy(NoArgFunction initializer) {
       return LazyFactory.createLazy(initializer);
    }

}
