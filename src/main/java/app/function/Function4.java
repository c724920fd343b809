package app.function;

import app.core.FunctionBase;

/** Function type over four parameter types and a result type; declares no method of its own. */
public interface Function4<P1, P2, P3, P4, R> extends FunctionBase<R> {
}
