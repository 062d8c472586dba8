/*
 * Receives sent analytics events; setEnabled does nothing unless overridden.
 */
package com.draratra.wiz.analytic.strategies

import com.draratra.wiz.analytic.AnalyticEvents

interface AnalyticStrategy {
    fun send(analyticEvents: AnalyticEvents, data: Map<String, String>)
    fun setEnabled(enabled: Boolean) {}
}
