package app.function;

import app.core.FunctionBase;

/** A function with one argument and a single return value. */
public interface UnaryFunction<P1, R> extends FunctionBase<R> {

    /**
     * Declares no checked exception, so callers need no try block, unlike the two-argument form.
     */
    R apply(P1 param);

}
