package errors;

/**
 * Input or parameters that fail a check.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
