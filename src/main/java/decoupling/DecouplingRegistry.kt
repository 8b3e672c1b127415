package decoupling

import java.util.concurrent.ConcurrentHashMap

/**
 * Providers by key; each lookup runs the provider, so it sees the current value.
 */
object DecouplingRegistry {
    private val providers: MutableMap<String, () -> Any?> = ConcurrentHashMap()

    @JvmStatic
    fun getProviders(): MutableMap<String, () -> Any?> = providers

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = providers[key]?.invoke() as T?
}
