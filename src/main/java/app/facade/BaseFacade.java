package app.facade;

/**
 * Holds the marker a function returns when it will deliver its result later through its callback.
 */
public class BaseFacade {
    private static final Object DEFAULT = new Object() {
        @Override
        public String toString() {
            return "SUSPENDED";
        }
    };

    public static Object createDefault() {
        return DEFAULT;
    }
}
