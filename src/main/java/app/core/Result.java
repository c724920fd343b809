/*
 * Represents an outcome as a plain Object: a success is the value itself, and a failure is a
 * Failure wrapper around its throwable. Result has no instance fields and wrap returns its
 * argument unchanged, so callers tell outcomes apart by testing for Failure.
 */
package app.core;

import app.internal.Checks;
import app.internal.ConstructorMarker;

import java.io.Serializable;

public final class Result<T> implements Serializable {
    public static final Companion Companion = new Companion(null);

    public static <T> Object wrap(Object value) {
        return value;
    }

    public static final class Companion {
        private Companion() { }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;
        public Failure(Throwable exception) {
            // Rejecting null here lets hashCode call exception.hashCode without a null check.
            Checks.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        public boolean equals(Object other) {
            // Two failures are equal when their throwables are equal under Checks.areEqual.
            return other instanceof Failure && Checks.areEqual(this.exception, ((Failure)other).exception);
        }

        public int hashCode() {
            return this.exception.hashCode();
        }

        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }
}
