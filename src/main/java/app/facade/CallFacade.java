/*
 * Static entry points that forward a binary function call to CallDispatcher and default creation
 * to BaseFacade.
 */
package app.facade;

import app.function.BinaryFunction;

import visitor.Callback;

public final class CallFacade extends BaseFacade {

    public static Callback dispatch(BinaryFunction function, Object left, Callback right) {
        return CallDispatcher.dispatch(function, left, right);
    }

    public static Object createDefault() {
        return BaseFacade.createDefault();
    }
}
