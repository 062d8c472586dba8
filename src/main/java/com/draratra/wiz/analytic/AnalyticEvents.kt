/*
 * Lists the analytics events the pairing flow sends, each with its recorded name.
 */
package com.draratra.wiz.analytic

enum class AnalyticEvents(val eventName: String) {
    PAIRING_START("pairing_start"),
    PAIRING_END("pairing_end"),
    PAIRING2_LIGHT_METHOD_AP("pairing2_light_method_ap")
}
