package crypto;

/**
 * Unchecked failure of a cryptographic set-up, wrapping its cause.
 */
public class CryptoException extends RuntimeException {
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
