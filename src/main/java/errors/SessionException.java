package errors;

/**
 * A scene or session that cannot be found or used.
 */
public class SessionException extends Exception {

    public SessionException(String message) {
        super(message);
    }
}
