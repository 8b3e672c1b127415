package errors;

/**
 * An algorithm that the scene names but the SDK does not support.
 */
public class UnsupportedAlgorithmException extends Exception {

    public UnsupportedAlgorithmException(String message) {
        super(message);
    }
}
