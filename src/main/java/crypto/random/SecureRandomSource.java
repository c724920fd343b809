package crypto.random;

import crypto.CryptoException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SecureRandomSource implements RandomSource {
  private final SecureRandom random;

  /**
   * Creates a secure random source with the default algorithm (SHA1PRNG).
   */
  public SecureRandomSource() {
    this("SHA1PRNG");
  }

  /**
   * Creates a secure random source with the given algorithm.
   * 
   * @param algorithm the algorithm
   */
  public SecureRandomSource(final String algorithm) {
    try {
      // An unknown algorithm name makes construction fail with CryptoException.
      this.random = SecureRandom.getInstance(algorithm);
    } catch (final NoSuchAlgorithmException e) {
      throw new CryptoException(e);
    }
  }

  @Override
  public byte[] generateBytes(int length) {
    byte[] result = new byte[length];
    // Locking on the shared generator serializes concurrent callers, and each call fills its own
    // new array.
    synchronized (random) {
      random.nextBytes(result);
      return result;
    }
  }

  @Override
  public boolean isStrong() {
    return true;
  }
}
