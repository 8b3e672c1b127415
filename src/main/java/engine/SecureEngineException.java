package engine;

/**
 * Thrown when a command cannot be run on the secure engine or gets no answer.
 */
public class SecureEngineException extends Exception {
    public SecureEngineException() {
        super();
    }

    public SecureEngineException(String message) {
        super(message);
    }
}
