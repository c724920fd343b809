/*
 * Unchecked exception type with a no-argument constructor and a message-only constructor, adding
 * no fields of its own.
 */
package app.core;

public final class AppRuntimeException extends RuntimeException {
    public AppRuntimeException() {
        super();
    }

    public AppRuntimeException(String message) {
        super(message);
    }

}
