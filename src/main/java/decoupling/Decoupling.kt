package decoupling

/**
 * Marks a value that other modules reach by [value] through [DecouplingRegistry].
 */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Decoupling(val value: String, val coder: String = "", val reviews: Array<String> = [])
