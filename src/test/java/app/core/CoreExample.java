package app.core;

import app.facade.CallFacade;
import app.function.BinaryFunction;

import visitor.Callback;
import visitor.Registry;

/**
 * The example of app.core, app.function and app.facade: a Lazy greeting for the system property
 * "name", the version of "version" (major.minor.patch) made into a Result and compared with
 * Version.DEFAULT, a Pair of both, and a function dispatched through CallFacade, whose completion
 * gets its result (or its failure). Not a test.
 */
public final class CoreExample {
    public static void main(String[] args) throws Throwable {
        String name = System.getProperty("name", "Budi");
        Lazy<String> greeting = LazyKt.lazy(() -> "Halo " + name);
        System.out.println("lazy: " + greeting + " (initialized " + greeting.isInitialized() + ")");
        System.out.println("lazy: " + greeting.getValue() + " (initialized " + greeting.isInitialized() + ")");

        String[] parts = System.getProperty("version", "1.9.0").split("\\.");
        Object result;
        try {
            result = Result.wrap(new Version(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
        } catch (IllegalArgumentException e) {
            result = ResultKt.createFailure(e);
        }
        System.out.println("result: " + result);
        if (!(result instanceof Result.Failure)) {
            Version version = (Version) result;
            System.out.println("version " + version + " against " + Version.DEFAULT + ": compareTo " + version.compareTo(Version.DEFAULT));
            Pair<String, Version> pair = PairKt.to(name, version);
            System.out.println("pair: " + pair + ", first " + pair.getFirst() + ", second " + pair.component2());
        }

        Callback<Object> completion = new Callback<Object>() {
            @Override
            public void invoke(Object value) {
                System.out.println("completion: " + value);
            }

            @Override
            public Registry getRegistry() {
                return null;
            }
        };
        BinaryFunction<String, Callback, Object> upper = (text, done) -> text.toUpperCase();
        BinaryFunction<String, Callback, Object> refuse = (text, done) -> {
            throw new IllegalStateException("refused: " + text);
        };
        CallFacade.dispatch(upper, greeting.getValue(), completion).invoke(Unit.INSTANCE);
        CallFacade.dispatch(refuse, greeting.getValue(), completion).invoke(Unit.INSTANCE);
    }
}
