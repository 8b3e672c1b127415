/*
 * Stand-in for the native dictionary library "triedic" (libtriedic.so), whose source is not here.
 * TedDic's three native methods hand on to initDic / queryDic / releaseDic below.
 *
 * Dictionary file format (.mdic / .edic), the one place it is written down:
 *   - 4-byte little-endian version head (TedDic's default is 10001);
 *   - body: UTF-8 lines "<number>\t<JSON>\n", the number as the engine queries it
 *     (TedPhoneUtil-formatted), the JSON {"name": ...} for a yellow-page entry or
 *     {"type": <markType>, "counter": ...} for a marked number (markType in MarkConverter's
 *     vocabulary); a number may appear once;
 *   - 4-byte little-endian magic tail 123456789 (TedDic refuses the file without it).
 * write() produces such a file (the lookup server stand-in builds its dictionaries with it).
 */
package triedic;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class TrieDic {
    public static final int MAGIC_TAIL = 123456789;

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Map<String, String>> DICS = new ConcurrentHashMap<>();

    private TrieDic() {
    }

    /** Reads and indexes the file; 0 when it can't be read or is not in the format above. */
    public static long initDic(String path) {
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            if (bytes.length < 8 || ByteBuffer.wrap(bytes, bytes.length - 4, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).getInt() != MAGIC_TAIL) {
                return 0;
            }
            Map<String, String> entries = new HashMap<>();
            String body = new String(bytes, 4, bytes.length - 8, StandardCharsets.UTF_8);
            for (String line : body.split("\n")) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    entries.put(line.substring(0, tab), line.substring(tab + 1));
                }
            }
            long handle = NEXT_HANDLE.getAndIncrement();
            DICS.put(handle, entries);
            return handle;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The stored JSON of the number, "" on a miss or an unknown handle. */
    public static String queryDic(long handle, String number) {
        Map<String, String> entries = DICS.get(handle);
        String json = entries == null || number == null ? null : entries.get(number);
        return json == null ? "" : json;
    }

    public static void releaseDic(long handle) {
        DICS.remove(handle);
    }

    /** Writes entries (number -> JSON) as a dictionary file of the given version. */
    public static void write(File file, int version, Map<String, String> entries) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            body.append(entry.getKey()).append('\t').append(entry.getValue()).append('\n');
        }
        byte[] text = body.toString().getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), ByteBuffer.allocate(text.length + 8).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(version).put(text).putInt(MAGIC_TAIL).array());
    }
}
