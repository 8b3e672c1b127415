/*
 * Lazily skips the first count elements: each iterator discards them on its first hasNext or next
 * call and stops early if upstream runs out.
 */
package sequences

/**
 * 跳过前 count 个元素的序列
 */
class SubSequence<T>(private val sequence: Sequence<T>, private val count: Int) : DropTakeSequence<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    // 在已跳过的元素之外再跳过 n 个；和溢出为负时改为包装当前序列
    override fun drop(n: Int): Sequence<T> = (count + n).let {
        if (it < 0) SubSequence(this, n) else SubSequence(sequence, it)
    }

    override fun iterator() = object : Iterator<T> {
        private val iter = sequence.iterator()
        // Kept per iterator, so each new iterator skips again; for example, count 2 over a, b, c
        // yields only c.
        private var left = count

        private fun skip() {
            while (left > 0 && iter.hasNext()) {
                iter.next()
                left--
            }
        }

        override fun hasNext(): Boolean {
            skip()
            return iter.hasNext()
        }

        override fun next(): T {
            skip()
            return iter.next()
        }
    }

}
