package collections;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * Insertion-ordered map kept as a doubly linked list. Lookups are O(N). Iterators register as
 * removal listeners so they stay valid while entries are removed during iteration.
 */
public class LinkedMap<K, V> implements Iterable<Entry<K, V>> {

    Node<K, V> head;
    private Node<K, V> tail;
    /** We need to notify the iterator node is removed. */
    private WeakHashMap<Listener<K, V>, Boolean> listeners = new WeakHashMap<>();
    private int size = 0;

    /** Return the oldest entry in the map */
    public Entry<K, V> eldest() {
        return head;
    }

    /** Search node which key equalTo, O(N) */
    protected Node<K, V> findNode(K key) {
        // Walks from the oldest entry and returns the first node whose key equals the argument, or
        // null. Stored keys must be non-null because equals is called on them.
        Node<K, V> node = head;
        while (null != node) {
            if (node.key.equals(key)) {
                break;
            }
            node = node.next;
        }
        return node;
    }

    public ForwardIterator iteratorWithListener() {
        ForwardIterator iterator = new ForwardIterator();
        // The listener map holds weak keys, so an abandoned iterator drops out without being
        // unregistered.
        listeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public Iterator<Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> iterator =
                new DescendingIterator<K, V>(tail, head);
        listeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Return the newest entry in the map
     */
    public Entry<K, V> newest() {
        return tail;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LinkedMap)) {
            return false;
        }
        // Entries are compared pairwise in insertion order, so two maps with the same entries in a
        // different order are not equal.
        LinkedMap other = (LinkedMap) o;
        if (this.size() != other.size()) {
            return false;
        }
        Iterator<Entry<K, V>> i = iterator();
        Iterator i1 = other.iterator();
        while (i.hasNext() && i1.hasNext()) {
            Entry<K, V> e1 = i.next();
            Object o1 = i1.next();
            if ((e1 == null && o1 != null)
                    || (e1 != null && !e1.equals(o1))) {
                return false;
            }
        }
        return !(i.hasNext() || i1.hasNext());
    }

    /**
     * Appends the specified element to the end of the map
     */
    protected Node<K, V> appendNode(K key, V value) {
        // Does not check for an existing key; callers look the key up first, as putIfAbsent does.
        Node<K, V> node = new Node<>(key, value);
        size++;
        Node<K, V> t = tail;
        if (t == null) {
            head = tail = node;
            return node;
        } else {
            tail.next = node;
            node.prev = t;
            tail = node;
            return node;
        }
    }

    public V putIfAbsent(K key, V value) {
        // An existing value is returned and left unchanged; null is returned after a new entry is
        // appended.
        Node<K, V> node = findNode(key);
        if (null != node) {
            return node.value;
        } else {
            appendNode(key, value);
            return null;
        }
    }

    public V removeNode(K key) {
        Node<K, V> node = findNode(key);
        if (node == null) {
            return null;
        }
        size--;
        // Listeners are notified before the node is unlinked, because they read its prev and next
        // links to step past it.
        if (!listeners.isEmpty()) {
            for (Listener<K, V> listener : listeners.keySet()) {
                listener.onNodeRemoved(node);
            }
        }
        Node<K, V> prev = node.prev;
        if (prev != null) {
            prev.next = node.next;
        } else {
            head = node.next;
        }
        Node<K, V> next = node.next;
        if (next != null) {
            next.prev = prev;
        } else {
            tail = prev;
        }

        // Make the node orphan, earlier prev and next nodes should hold
        // to iterate forward and backward.
        node.next = null;
        node.prev = null;
        return node.value;
    }

    @Override
    public int hashCode() {
        // Summing entry hashes gives equal maps equal hash codes, since equal maps hold equal
        // entries.
        int hc = 0;
        for (Entry<K, V> entry : this) {
            hc += entry.hashCode();
        }
        return hc;
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        AscendingIterator<K, V> iterator =
                new AscendingIterator<K, V>(head, tail);
        // Every iteration, including those in equals, hashCode and toString, registers a listener.
        listeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Returns the number of elements in this map.
     *
     * @return the number of elements in this map
     */
    public int size() {
        return size;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Immutable entry. Key and value must be non-null because equals and hashCode call methods on
     * both.
     */
    static class Node<K, V> implements Entry<K, V> {

        final K key;
        final V value;
        Node<K, V> prev;
        Node<K, V> next;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        @SuppressWarnings("rawtypes")
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Node)) {
                return false;
            }
            Node e = (Node) o;
            return key.equals(e.key) && value.equals(e.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V object) {
            throw new UnsupportedOperationException(
                    "An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "="
                    + value;
        }
    }

    /**
     * Starts before head and moves lazily, so entries appended after creation are still reached.
     */
    private class ForwardIterator implements Iterator<Entry<K, V>>, Listener<K, V> {

        private boolean atStart = true;
        private Node<K, V> nextNode;

        @Override
        public void onNodeRemoved(Node<K, V> removedNode) {
            // If the node due to be followed is removed, step back to its predecessor so the next
            // call yields its successor. With no predecessor, restart from the current head.
            if (removedNode == nextNode) {
                // step back so the next call continues after the removed node
                nextNode = nextNode.prev;
                atStart = (nextNode == null);
            }
        }

        @Override
        public Entry<K, V> next() {
            if (atStart) {
                atStart = false;
                nextNode = head;
            } else {
                nextNode = (nextNode != null) ? nextNode.next : null;
            }
            return nextNode;
        }

        @Override
        public boolean hasNext() {
            if (atStart) {
                return head != null;
            } else {
                return nextNode != null && nextNode.next != null;
            }
        }
    }

    /**
     * LinkedIterator providing the base implementation for AscendingIterator
     * and DescendingIterator.
     *
     */
    private abstract static class LinkedIterator<K, V>
            implements Iterator<Entry<K, V>>, Listener<K, V> {

        /**
         * The node that will be returned when next() is called.
         */
        Node<K, V> cursor;

        /**
         * The final node that will be returned.
         */
        Node<K, V> end;

        /**
         * Get the next element requires extra computation, so keep another
         * next ready.
         */
        private Node<K, V> computeNext() {
            // cursor equal to end means the last node was just handed out. A null end means
            // iteration has ended.
            if (cursor == end || end == null) { // no more elements
                return null;
            } else {
                // Iterate from first, to the last, or until end is reached
                return nextOf(cursor);
            }
        }

        /**
         * Constructs the LinkedIterator given the first and final element.
         *
         * @param end The final next
         * @param cursor The first next
         */
        LinkedIterator(Node<K, V> cursor, Node<K, V> end) {
            this.end = end;
            this.cursor = cursor;
        }

        /**
         * Check if the given node is deleted and adjust the iterator.
         *
         * @param removedNode The removed node.
         */
        @Override
        public void onNodeRemoved(Node<K, V> removedNode) {
            // Removing the only node left to return ends iteration at once.
            if (end == removedNode) {
                if (removedNode == cursor) {
                    cursor = null;
                    end = null;
                }
            }
            // Pull end back by one so the bound still points at a linked node.
            if (end == removedNode) {
                end = previousOf(end);
            }
            // end is adjusted first, so computeNext compares against the new bound. The removed
            // node's links are still intact at this point.
            if (this.cursor == removedNode) {
                this.cursor = computeNext();
            }
        }

        @Override
        public Entry<K, V> next() {
            Node<K, V> next = cursor;
            cursor = computeNext();
            return next;
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }

        abstract Node<K, V> previousOf(Node<K, V> node);

        abstract Node<K, V> nextOf(Node<K, V> node);
    }

    static class AscendingIterator<K, V> extends LinkedIterator<K, V> {

        AscendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> previousOf(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> nextOf(Node<K, V> node) {
            return node.next;
        }
    }

    private static class DescendingIterator<K, V> extends LinkedIterator<K, V> {

        /**
         * Constructs a LinkedIterator given the first and final element.
         *
         * @param start The first next
         * @param end The final next
         */
        DescendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> previousOf(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> nextOf(Node<K, V> node) {
            return node.prev;
        }
    }

    interface Listener<K, V> {

        void onNodeRemoved(Node<K, V> removedNode);
    }
}
