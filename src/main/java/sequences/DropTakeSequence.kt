package sequences

/**
 * 可再跳过 n 个元素、并合并为一个序列的序列
 */
interface DropTakeSequence<T> : Sequence<T> {
    fun drop(n: Int): Sequence<T>
}
