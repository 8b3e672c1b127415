/*
 * Lazily passes each upstream element through transformer as it is pulled, running the transformer
 * again on every pass.
 */
package sequences

/**
 * 对上游每个元素应用 transformer 的序列
 */
class MappedSequence<T, R>(private val sequence: Sequence<T>, private val transformer: (T) -> R) : Sequence<R> {

    override fun iterator() = object : Iterator<R> {
        private val iter = sequence.iterator()

        override fun hasNext() = iter.hasNext()

        override fun next() = transformer(iter.next())

    }

}
