/*
 * Unit tests for LinkedMap: its iterators keep working while nodes are removed during iteration,
 * putIfAbsent keeps the first value, and equality and hashing depend on insertion order. drain
 * walks an iterator and, on reaching one given key, removes a list of keys, then returns the keys
 * it saw so their order can be compared.
 */
package collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class LinkedMapTest {

    private static LinkedMap<String, Integer> map(String... keys) {
        LinkedMap<String, Integer> map = new LinkedMap<>();
        for (int i = 0; i < keys.length; i++) {
            // Each key's value is its position, so map("a", "b") holds a=0 and b=1.
            map.putIfAbsent(keys[i], i);
        }
        return map;
    }

    private static List<String> drain(Iterator<Entry<String, Integer>> it, LinkedMap<String, Integer> map,
                                      String removeAt, String... toRemove) {
        List<String> seen = new ArrayList<>();
        while (it.hasNext()) {
            String key = it.next().getKey();
            seen.add(key);
            if (key.equals(removeAt)) {
                for (String r : toRemove) {
                    map.removeNode(r);
                }
            }
        }
        return seen;
    }

    @Test
    public void iteratorsStayValidWhileEntriesAreRemoved() {
        LinkedMap<String, Integer> m = map("a", "b", "c", "d");
        // removing the current and the next entry skips to the one after
        assertEquals(List.of("a", "b", "d"), drain(m.iterator(), m, "b", "b", "c"));
        // Only a and d remain, still in insertion order and with their original values.
        assertEquals("[a=0, d=3]", m.toString());

        // Walking down from d, a is removed while the iterator is on c, so the walk ends after b
        // and never reaches a.
        m = map("a", "b", "c", "d");
        // removing the last entry ends a descending iterator's range early
        assertEquals(List.of("d", "c", "b"), drain(m.descendingIterator(), m, "c", "a"));

        m = map("a", "b", "c");
        // The first next returns a before a is removed, so the rest of the walk must follow the
        // map as it is after the removal and the put.
        Iterator<Entry<String, Integer>> forward = m.iteratorWithListener();
        assertEquals("a", forward.next().getKey());
        m.removeNode("a");
        m.putIfAbsent("e", 4);
        // restarts from the new head and reaches entries appended later
        assertEquals(List.of("b", "c", "e"), drain(forward, m, ""));
        // Three entries remain: b, c and the appended e.
        assertEquals(3, m.size());
    }

    @Test
    public void putIfAbsentKeepsFirstValueAndEqualsFollowsOrder() {
        LinkedMap<String, Integer> m = map("a", "b");
        // putIfAbsent returns the existing value 0 and keeps it, and removing an absent key
        // returns null without changing the map.
        assertEquals(Integer.valueOf(0), m.putIfAbsent("a", 9));
        assertNull(m.removeNode("zz"));
        assertEquals(map("a", "b"), m);
        assertEquals(map("a", "b").hashCode(), m.hashCode());
        // The same entries in the other order, b then a, so the maps are not equal.
        LinkedMap<String, Integer> reversed = new LinkedMap<>();
        reversed.putIfAbsent("b", 1);
        reversed.putIfAbsent("a", 0);
        assertNotEquals(reversed, m);
        // eldest is the first inserted entry and newest the last.
        assertEquals("a", m.eldest().getKey());
        assertEquals("b", m.newest().getKey());
    }
}
