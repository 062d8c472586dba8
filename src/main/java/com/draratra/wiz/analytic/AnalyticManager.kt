/*
 * Declares a builder-style analytics front end: callers start an event, add string payload
 * entries, then send it, or send an event with a ready map in one call. Added strategies receive
 * each send, and newInstance returns the implementation.
 */
package com.draratra.wiz.analytic

import com.draratra.wiz.analytic.data.PayloadKey
import com.draratra.wiz.analytic.strategies.AnalyticStrategy

interface AnalyticManager {

    var analyticEnabled: Boolean

    /**
     * Int values are stored as their decimal string.
     */
    fun addPayload(key: PayloadKey, value: Int) = addPayload(key, value.toString())
    fun addPayload(key: PayloadKey, value: String): AnalyticManager

    fun addPayload(key: String, value: Int) = addPayload(key, value.toString())
    fun addPayload(key: String, value: String): AnalyticManager
    fun sendCurrentEvent()
    fun event(event: AnalyticEvents): AnalyticManager
    fun send(events: AnalyticEvents, data: Map<String, String> = emptyMap())
    fun addStrategy(strategy: AnalyticStrategy): AnalyticManager
    fun removeStrategy(strategy: AnalyticStrategy): AnalyticManager
    fun setStrategiesEnabled(enabled: Boolean) {}

    companion object {
        fun newInstance(strategies: List<AnalyticStrategy>): AnalyticManager = AnalyticManagerImpl(strategies)
    }
}
