package app.core;

/**
 * Common super-type of the function interfaces; R is the result type.
 */
public interface FunctionBase<R> {
}
