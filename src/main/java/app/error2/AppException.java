package app.error2;

import app.internal.ConstructorMarker;

public class AppException extends RuntimeException {

  public AppException(String message, Throwable cause) {
    super(message, cause);
  }

  // Default-arguments constructor: bit 2 of the mask means the cause was left out.
  public AppException(String message, Throwable cause, int mask, ConstructorMarker marker) {
    // Only bit 2 of the mask is read; the message always passes through unchanged.
    this(message, ((mask & 2) != 0) ? null : cause);
  }
}
