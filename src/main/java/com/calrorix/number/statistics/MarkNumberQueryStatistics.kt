/*
 * Counts total queries and keeps separate hit tallies for blacklist and in-call UI lookups.
 */
package com.calrorix.number.statistics

data class MarkNumberQueryStatistics(var total: Int = 0,
                                     val blacklistHitInfo: QueryHitInfo = QueryHitInfo(),
                                     val inCallUIHitInfo: QueryHitInfo = QueryHitInfo()) {

  /**
   * The tallies are vals, so reset clears them in place and references held elsewhere stay
   * current.
   */
  fun reset(){
    total = 0
    blacklistHitInfo.reset()
    inCallUIHitInfo.reset()
  }
}
