package app.function;

import app.core.FunctionBase;

/** Function type over five parameter types and a result type; declares no method of its own. */
public interface Function5<P1, P2, P3, P4, P5, R> extends FunctionBase<R> {
}
