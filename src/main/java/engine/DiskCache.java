package engine;

/**
 * Thrown when a command cannot be run on the secure engine or gets no answer.
 */
public class DiskCache extends Exception {
    public DiskCache() {
        super();
    }

    public DiskCache(String message) {
        super(message);
    }
}
