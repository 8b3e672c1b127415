/*
 * Encodes raw bytes as one TLV element with tag 1.
 */
package tlv;

/**
 * A byte string, tag 1.
 */
public class BytesItem implements TlvItem {
    static final int TAG = 1;
    private final byte[] value;

    public BytesItem(byte[] value) {
        this.value = value;
    }

    @Override
    public byte[] toBytes() throws TlvException {
        // A null value fails with TlvException. An empty array encodes as just the tag and a zero
        // length.
        if (value == null) {
            throw new TlvException("Bytes item without value");
        }
        return TlvWriter.encode(TAG, value);
    }
}
