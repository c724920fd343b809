package app.function;

import app.core.FunctionBase;

/** A function with no arguments and a single return value. */
public interface NoArgFunction<R> extends FunctionBase<R> {

    /**
     * Takes no input and returns the result type declared by FunctionBase.
     */
    R invoke();
}
