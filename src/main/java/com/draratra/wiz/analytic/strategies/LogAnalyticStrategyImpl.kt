/*
 * Accepts every event and walks its payload, joining each key and value into one text line per
 * entry; setEnabled keeps the interface's no-op.
 */
package com.draratra.wiz.analytic.strategies

import com.draratra.wiz.analytic.AnalyticEvents

class LogAnalyticStrategyImpl : AnalyticStrategy {
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
    }

    override fun send(analyticEvents: AnalyticEvents, data: Map<String, String>) {
        var msg = ""
        data.forEach { (t, u) ->
            msg += "key = $t, value = $u \n"
        }
    }
}
