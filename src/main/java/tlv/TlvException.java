package tlv;

/**
 * A TLV item that cannot be encoded.
 */
public class TlvException extends Exception {

    public TlvException(String message) {
        super(message);
    }
}
