package decouplinggenerated

import com.calrorix.number.CommonApplication

/**
 * Provider table for the values marked with decoupling.Decoupling.
 */
object GeneratedDecouplingProviders {
    @JvmStatic
    fun getProviders(): Map<String, () -> Any?> = mapOf(
        "appApis" to { CommonApplication.appApis }
    )
}
