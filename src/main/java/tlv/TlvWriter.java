package tlv;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes items in the order added. The top-level writer is the bare concatenation of its items; a
 * writer made with a tag is itself an item holding them.
 */
public class TlvWriter implements TlvItem {
    private final Integer tag;
    private final List<TlvItem> items = new ArrayList<>();

    public TlvWriter() {
        this.tag = null;
    }

    public TlvWriter(int tag) {
        this.tag = tag;
    }

    public TlvWriter add(TlvItem item) {
        items.add(item);
        return this;
    }

    @Override
    public byte[] toBytes() throws TlvException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TlvItem item : items) {
            byte[] bytes = item.toBytes();
            out.write(bytes, 0, bytes.length);
        }
        return tag == null ? out.toByteArray() : encode(tag, out.toByteArray());
    }

    static byte[] encode(int tag, byte[] value) {
        return ByteBuffer.allocate(5 + value.length).put((byte) tag).putInt(value.length).put(value).array();
    }
}
