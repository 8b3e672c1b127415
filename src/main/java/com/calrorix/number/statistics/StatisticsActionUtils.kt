/*
 * Forwards one user action to EventSink under the app's package name.
 */
package com.calrorix.number.statistics

import android.content.Context
import analytics.EventSink

/**
 * Reports user actions to the analytics service.
 */
object StatisticsActionUtils {

    @JvmStatic
    fun addCommonUserAction(context: Context, tag: Int, eventId: Int, params: Map<String, Any?>) {
        // A null value is sent as the text "null", because Kotlin's toString on a null receiver
        // returns that string.
        EventSink.onCommon(context.packageName, tag, eventId, params.mapValues { it.value.toString() })
    }
}
