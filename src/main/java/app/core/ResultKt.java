/*
 * Helpers for the Object-based result encoding: createFailure wraps a non-null throwable in
 * Result.Failure, and throwOnFailure rethrows that throwable while letting any other value pass.
 */
package app.core;

import app.internal.Checks;

public final class ResultKt {
    public static final Object createFailure(Throwable exception) {
        Checks.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    public static final void throwOnFailure(Object value) throws Throwable {
        if (value instanceof Result.Failure) {
            throw ((Result.Failure)value).exception;
        }
    }
}
