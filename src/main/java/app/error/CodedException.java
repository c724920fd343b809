/*
 * An exception that carries an integer code alongside its message. Both constructors pass the
 * message through TextChecks.checkNotEmpty, with the same error text, before it reaches Exception.
 */
package app.error;

import util.TextChecks;

public class CodedException extends Exception {

    private final int code;

    public CodedException(String message, int code) {
        super(TextChecks.checkNotEmpty(message, "Provided message must not be empty."));
        this.code = code;
    }

    public CodedException(String message, int code, Throwable cause) {
        super(TextChecks.checkNotEmpty(message, "Provided message must not be empty."), cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
