package tlv;

/**
 * One encoded element: tag (1 byte), length (4 bytes, big-endian), value.
 */
public interface TlvItem {
    byte[] toBytes() throws TlvException;
}
