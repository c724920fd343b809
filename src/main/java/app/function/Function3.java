package app.function;

import app.core.FunctionBase;

/** Function type over three parameter types and a result type; declares no method of its own. */
public interface Function3<P1, P2, P3, R> extends FunctionBase<R> {
}
