/*
 * Stand-in for the lookup server's number data (part of the lookup server stand-in, see
 * LookupServer): the numbers it knows, read from its data file (numbers.tsv beside this file, or
 * the file named by the system property lookup.server.data), and the phoneRec / phoneMark /
 * phoneCorrect endpoints answered from them. Marks and corrections are recorded in memory so later
 * answers show them; dictionary() gives the entries for DictionaryLibrary. Written from the client's
 * calls (RequestOnlineData).
 */
package lookupserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NumberBook {
    public static final String DATA_PROPERTY = "lookup.server.data";
    public static final String PHONE_REC = "/v2/outer/phoneRec";
    public static final String PHONE_MARK = "/v2/outer/phoneMark";
    public static final String PHONE_CORRECT = "/v2/outer/phoneCorrect";

    private static final class Entry {
        String name;
        int supplier = 1;
        // markType -> how many marked the number so
        final Map<String, Integer> marks = new LinkedHashMap<>();
    }

    private final Map<String, Entry> entries = new HashMap<>();
    // Numbers marked or corrected since the data file was read.
    private final Set<String> changed = new HashSet<>();

    /**
     * Data file: one number a line, tab-separated "number, name, markType, counter, supplier"
     * (empty fields allowed; markType in the client's vocabulary: the classify index as text);
     * lines starting with '#' are comments.
     */
    public static NumberBook load(Path file) throws IOException {
        NumberBook book = new NumberBook();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t", -1);
            Entry entry = new Entry();
            entry.name = fields.length > 1 && !fields[1].isEmpty() ? fields[1] : null;
            if (fields.length > 3 && !fields[2].isEmpty()) {
                entry.marks.put(fields[2], Integer.parseInt(fields[3]));
            }
            if (fields.length > 4 && !fields[4].isEmpty()) {
                entry.supplier = Integer.parseInt(fields[4]);
            }
            book.entries.put(fields[0], entry);
        }
        return book;
    }

    /** The data file named by lookup.server.data, else stubs/lookupserver/numbers.tsv. */
    public static NumberBook load() throws IOException {
        return load(Paths.get(System.getProperty(DATA_PROPERTY, "stubs/lookupserver/numbers.tsv")));
    }

    /** Serves phoneRec, phoneMark and phoneCorrect on the server from this book. */
    public NumberBook register(LookupServer server) {
        server.register(PHONE_REC, (request, deviceId) -> answer(data(request).getString("phoneNumber")));
        server.register(PHONE_MARK, (request, deviceId) -> {
            JSONObject data = data(request);
            mark(data.getString("phoneNumber"), data.getString("type"));
            return new JSONObject().put("result", "ok").toString();
        });
        server.register(PHONE_CORRECT, (request, deviceId) -> {
            correct(data(request));
            return new JSONObject().put("result", "ok").toString();
        });
        return this;
    }

    /**
     * The phoneRec reply for a number: name, the marker most marked with its count, and supplier;
     * null (no data) for a number the book doesn't know.
     */
    public synchronized String answer(String number) throws JSONException {
        Entry entry = entries.get(number);
        if (entry == null) {
            return null;
        }
        JSONObject reply = new JSONObject().put("phoneNumber", number).put("supplier", entry.supplier);
        if (entry.name != null) {
            reply.put("name", entry.name);
        }
        Map.Entry<String, Integer> top = null;
        for (Map.Entry<String, Integer> mark : entry.marks.entrySet()) {
            if (top == null || mark.getValue() > top.getValue()) {
                top = mark;
            }
        }
        if (top != null) {
            reply.put("marker", new JSONObject().put("markType", top.getKey()).put("counter", top.getValue()));
        }
        return reply.toString();
    }

    public synchronized void mark(String number, String markType) {
        entries.computeIfAbsent(number, n -> new Entry()).marks.merge(markType, 1, Integer::sum);
        changed.add(number);
    }

    /**
     * Applies the correction: when its old name is the number's name the name becomes the new one,
     * else it corrects the mark: the new value becomes the number's top mark.
     */
    public synchronized void correct(JSONObject correction) throws JSONException {
        changed.add(correction.getString("phoneNumber"));
        Entry entry = entries.computeIfAbsent(correction.getString("phoneNumber"), n -> new Entry());
        String newValue = correction.optString("name");
        if (correction.optString("oldName").equals(entry.name)) {
            entry.name = newValue;
        } else {
            int top = entry.marks.values().stream().max(Integer::compare).orElse(0);
            entry.marks.put(newValue, top + 1);
        }
    }

    /**
     * Number -> dictionary JSON in triedic.TrieDic's format ({"name"} and/or the top mark as
     * {"type", "counter"}) of every number, or only of those changed since the data file was read.
     */
    public synchronized Map<String, String> dictionary(boolean changedOnly) throws JSONException {
        Map<String, String> dictionary = new HashMap<>();
        for (String number : changedOnly ? changed : entries.keySet()) {
            JSONObject reply = new JSONObject(answer(number));
            JSONObject entry = new JSONObject();
            if (reply.has("name")) {
                entry.put("name", reply.getString("name"));
            }
            JSONObject marker = reply.optJSONObject("marker");
            if (marker != null) {
                entry.put("type", marker.getString("markType")).put("counter", marker.getInt("counter"));
            }
            dictionary.put(number, entry.toString());
        }
        return dictionary;
    }

    private static JSONObject data(String request) throws JSONException {
        return new JSONObject(request).getJSONObject("data");
    }
}
