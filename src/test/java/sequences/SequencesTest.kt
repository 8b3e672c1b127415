/*
 * Exercises SubSequence, which skips a given count of leading elements and can be dropped again,
 * the one-pass constraint of constrainOnce and Iterator.asSequence, and the laziness of
 * MappedSequence.
 */
package sequences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class SequencesTest {

    @Test
    fun subSequenceSkipsAndCombines() {
        val source = (1..6).asIterable().asSequence()
        val sub = SubSequence(source, 2)
        assertEquals(listOf(3, 4, 5, 6), sub.toList())
        // A sub that already skips 2 and then drops 3 more skips 5 of the six elements, which
        // leaves [6].
        assertEquals(listOf(6), sub.drop(3).toList())
        // Skipping more elements than the source has gives an empty sequence, not an error.
        assertEquals(emptyList<Int>(), SubSequence(source, 10).toList())
        // an overflowing sum wraps the current sequence instead of failing the non-negative check
        assertEquals(emptyList<Int>(), sub.drop(Int.MAX_VALUE).toList())
        assertThrows(IllegalArgumentException::class.java) { SubSequence(source, -1) }
    }

    @Test
    fun onceSequenceIteratesOnlyOnce() {
        val once = sequenceOf(1, 2).constrainOnce()
        assertSame(once, once.constrainOnce())
        assertEquals(listOf(1, 2), once.toList())
        assertThrows(IllegalStateException::class.java) { once.iterator() }

        // A sequence made from an iterator can be walked only once, so the second toList throws.
        val fromIterator = listOf(3).iterator().asSequence()
        assertEquals(listOf(3), fromIterator.toList())
        assertThrows(IllegalStateException::class.java) { fromIterator.toList() }
    }

    @Test
    fun mappedSequenceTransformsLazily() {
        var calls = 0
        val mapped = MappedSequence(sequenceOf(1, 2)) { calls++; it * 10 }
        val iterator = mapped.iterator()
        // hasNext alone leaves calls at 0, so the mapping runs only when elements are taken.
        iterator.hasNext()
        assertEquals(0, calls)
        assertEquals(listOf(10, 20), iterator.asSequence().toList())
    }
}
