/*
 * Holds one implementation per class key in a concurrent map. Registering again replaces the
 * earlier one, and get returns null when none is registered.
 */
package services

import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide registry of implementations by their interface.
 */
object ServiceLocator {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T> register(type: Class<T>, impl: T) {
        services[type] = impl as Any
    }

    @JvmStatic
    fun <T> get(type: Class<T>): T? = type.cast(services[type])
}
