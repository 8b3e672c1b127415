/*
 * Extensions that make a sequence single-use without wrapping it twice, and that expose an
 * iterator as such a sequence.
 */
package sequences

fun <T> Sequence<T>.constrainOnce(): Sequence<T> = if (this is OnceSequence<T>) this else OnceSequence(this)

fun <T> Iterator<T>.asSequence(): Sequence<T> = object : Sequence<T> {
    override fun iterator(): Iterator<T> = this@asSequence
}.constrainOnce()
