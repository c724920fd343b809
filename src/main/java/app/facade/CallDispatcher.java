package app.facade;

import app.core.ResultKt;
import app.function.BinaryFunction;

import visitor.Callback;
import visitor.Registry;

/**
 * Wraps a two-argument function as a callback: invoking it runs the function on the given
 * argument and the completion callback, then hands the result (or the thrown exception, as a
 * failure) to completion, unless the function returned BaseFacade.createDefault() to say it will
 * do that itself.
 */
final class CallDispatcher {
    private CallDispatcher() {
    }

    static Callback dispatch(final BinaryFunction function, final Object argument, final Callback completion) {
        return new Callback<Object>() {
            @Override
            public void invoke(Object value) throws Throwable {
                ResultKt.throwOnFailure(value);
                Object result;
                try {
                    result = function.apply(argument, completion);
                } catch (Throwable e) {
                    result = ResultKt.createFailure(e);
                }
                if (result != BaseFacade.createDefault()) {
                    completion.invoke(result);
                }
            }

            @Override
            public Registry getRegistry() {
                return completion.getRegistry();
            }
        };
    }
}
