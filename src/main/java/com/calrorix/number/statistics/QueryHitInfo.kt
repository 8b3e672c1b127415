/*
 * Counts query hits by where the answer came from, along with network timeouts and a running
 * total.
 */
package com.calrorix.number.statistics

data class QueryHitInfo(
    var memHit: Int = 0,
    var internalHit: Int = 0,
    var databaseHit: Int = 0,
    var networkHit: Int = 0,
    var otherHit: Int = 0,
    var localHit: Int = 0,
    var networkTimeout: Int = 0,
    var total: Int = 0
) {
    /**
     * Clears every counter, total included, so the same instance can be reused.
     */
    fun reset() {
        memHit = 0
        internalHit = 0
        databaseHit = 0
        networkHit = 0
        otherHit = 0
        localHit = 0
        networkTimeout = 0
        total = 0
    }
}
