package exception.suppress

import java.lang.reflect.Method
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random
import kotlin.random.asKotlinRandom

/**
 * Suppresses an [Exception] by adding it to the suppressed list of another [Exception]
 * of which will be thrown "at the same time".<br></br>
 * This class is implemented via reflection on [java.lang.Throwable.addSuppressed].
 */
open class ReflectiveSuppressor {

    /**
     * Suppresses the given [exception] by adding it to the list of suppressed [exceptions][Throwable]
     * of the given [cause].<br></br>
     * This method implements suppression by means of reflection and will not have any effect if the
     * [exception suppression][Throwable.addSuppressed] feature is not available by the time of invocation.
     *
     * @param cause                     throwable which is having another [Exception] suppressed to it
     * @param exception                 exception which will be suppressed by the given [cause]
     */
    open fun suppress(cause: Throwable, exception: Throwable) {
        // The first read loads MethodCache, which runs its reflective lookup once per class load;
        // later calls reuse the cached Method.
        val addSuppressedMethod = MethodCache.addSuppressedMethod
        // A null Method skips the call, so nothing is suppressed. If addSuppressed itself throws,
        // Method.invoke rethrows it wrapped in InvocationTargetException.
        addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Creates the default random number generator.
     */
    open fun createRandom(): Random {
        // Each call builds a new generator instance.
        return ThreadLocalRandom.current().asKotlinRandom()
    }

    /**
     * Class which provides caching of necessary reflection methods via the Initialization-on-demand holder idiom in a
     * thread-safe, lazy fashion.
     */
    private object MethodCache {

        /**
         * Method which adds a [Throwable] to the suppressed list of another [Throwable].
         */
        @JvmField
        val addSuppressedMethod: Method?

        /**
         * Method which returns an [Array] of suppressed [Throwable][java.lang.Throwable]s from
         * the suppressed list of the given [Throwable].
         */
        @Suppress("unused")
        @JvmField
        val getSuppressedMethod: Method?

        init {
            // Class.getMethods returns only public methods, inherited ones included.
            val throwableMethods = Throwable::class.java.methods
            // Requires exactly one Throwable parameter, so a same-named overload with other
            // parameters never matches.
            this.addSuppressedMethod = throwableMethods.firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
            }
            // Matches on name alone and keeps the first hit, or null when none exists.
            this.getSuppressedMethod = throwableMethods.firstOrNull { method -> method.name == "getSuppressed" }
        }

    }

}
