package crypto;

/**
 * The crypto SDK's one failure type. Unchecked, so callers that declare only their own checked
 * exceptions still pass it on.
 */
public class CryptoException extends RuntimeException {

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
