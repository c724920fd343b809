package codec;

/**
 * Thrown when a codeword set holds more errors than its error-correction codewords can mend.
 */
public final class DecodeException extends Exception {

  private DecodeException() {
    super("codewords cannot be corrected");
  }

  public static DecodeException create() {
    return new DecodeException();
  }
}
