package app.core;

public final class PairKt {
    /**
     * `to` provides Kotlin like behaviour of creating a {@link Pair}.
     */
    public static <A, B> Pair<A, B> to(A a, B b) {
        // Either argument may be null; no check is made.
        return new Pair<>(a, b);
    }
}
