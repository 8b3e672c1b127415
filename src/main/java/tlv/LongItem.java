/*
 * Encodes a long as one TLV element with tag 2.
 */
package tlv;

import java.nio.ByteBuffer;

/**
 * A long as 8 bytes big-endian, tag 2.
 */
public class LongItem implements TlvItem {
    static final int TAG = 2;
    private final long value;

    public LongItem(long value) {
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        // ByteBuffer is big-endian by default, so 1L becomes seven zero bytes and then 01, in a
        // 13-byte element.
        return TlvWriter.encode(TAG, ByteBuffer.allocate(8).putLong(value).array());
    }
}
