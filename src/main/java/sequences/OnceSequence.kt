/*
 * Makes only the first iterator() call succeed; getAndSet(null) lets just one of several
 * concurrent callers win, and later calls throw IllegalStateException.
 */
package sequences

import java.util.concurrent.atomic.AtomicReference

/**
 * 只能迭代一次的序列：第二次获取迭代器时抛出异常
 */
class OnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val sequenceRef = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        val sequenceOrNull = sequenceRef.getAndSet(null)
        if (sequenceOrNull == null)
            throw IllegalStateException("This sequence can be consumed only once.")
        return sequenceOrNull.iterator()
    }
}
