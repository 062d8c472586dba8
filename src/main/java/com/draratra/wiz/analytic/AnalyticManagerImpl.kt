/*
 * Holds at most one pending event and its payload. event creates it, addPayload fills it, and
 * sendCurrentEvent sends it and then clears it. Calls made out of order are logged to Crashlytics
 * rather than thrown. Every send passes the analyticEnabled and build check before reaching each
 * strategy in list order. Setting analyticEnabled updates the strategies and also stores the flag
 * on the local user.
 */
package com.draratra.wiz.analytic

import com.draratra.wiz.analytic.data.PayloadKey
import com.draratra.wiz.analytic.strategies.AnalyticStrategy
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.dto.factories.UserFactory
import com.draratra.wiz.communication.dto.`in`.UserInDto
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.log.logCrashlyticsException

class AnalyticManagerImpl(var strategies: List<AnalyticStrategy>) : AnalyticManager {
    var currentEvent: Pair<AnalyticEvents, Map<String, String>>? = null
    var userManager: UserManager = UserManager.getInstance()
    override var analyticEnabled: Boolean
        set(value) {
            val dto = UserInDto().apply {
                id = userManager.localCurrentUser?.id
                analyticsEnabled = value
            }
            setStrategiesEnabled(value)
            UserFactory.mergeAndUpdate(dto)
        }
        get() {
            // With no local user stored, analytics count as enabled.
            return userManager.localCurrentUser?.isAnalyticsEnabled ?: true
        }

    override fun sendCurrentEvent() {
        currentEvent?.let {
            send(it.first, it.second)
            currentEvent = null
        } ?: logCrashlyticsException(IllegalStateException("No event created yet!"))
    }

    override fun event(event: AnalyticEvents): AnalyticManager {
        currentEvent?.let {
            // The pending event is still replaced below, so its payload is dropped unsent.
            logCrashlyticsException(IllegalStateException("Event created before did not sendCurrentEvent yet"))
        }
        currentEvent = event to emptyMap()
        return this
    }

    override fun send(
        events: AnalyticEvents,
        data: Map<String, String>
    ) {
        if (analyticEnabled && Wiz.isChinaBuild().not()) {
            strategies.forEach { it.send(events, data) }
        }
    }

    override fun addPayload(
        key: String,
        value: String
    ): AnalyticManager {
        // Adding a key that is already present replaces its value: addPayload("k","1") then
        // addPayload("k","2") leaves {k=2}.
        currentEvent?.let { pair ->
            currentEvent = pair.first to pair.second + (key to value)
        } ?: logCrashlyticsException(IllegalStateException("No event created yet!"))
        return this
    }

    override fun addPayload(
        key: PayloadKey,
        value: String
    ) = addPayload(key.key, value)

    override fun addStrategy(strategy: AnalyticStrategy): AnalyticManager {
        strategies+=strategy
        return this
    }

    override fun removeStrategy(strategy: AnalyticStrategy): AnalyticManager {
       // subtract goes through a set, so every equal entry is removed and any duplicates among the
       // remaining strategies collapse to one.
       strategies = strategies.subtract(listOf(strategy)).toList()
        return this
    }

    override fun setStrategiesEnabled(enabled: Boolean) {
        super.setStrategiesEnabled(enabled)
        strategies.forEach {
            it.setEnabled(enabled)
        }
    }
}
