/*
 * Static null guards that throw NullPointerException, plus a null-safe equality test.
 */
package app.internal;

/**
 * Null and equality checks used by the Kotlin-style classes.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * The message names the parameter, so the failing argument can be identified from the stack
     * trace alone.
     */
    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Two nulls count as equal, null never equals a non-null value, and otherwise the first
     * argument's equals decides.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
