package app.function;

import app.core.FunctionBase;

/** A function with two arguments and a single return value. */
public interface BinaryFunction<P1, P2, R> extends FunctionBase<R> {

    /**
     * Declares Throwable, so every caller must catch or rethrow it, unlike the one-argument apply.
     */
    R apply(P1 p1, P2 p2) throws Throwable;
}
