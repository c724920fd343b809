package crypto.random;

/**
 * A source of random bytes.
 */
public interface RandomSource {

  /**
   * @param length the length of the result
   * @return a byte array of the given length
   */
  byte[] generateBytes(int length);

  /**
   * Whether this random source is likely cryptographically strong.
   */
  boolean isStrong();

}
