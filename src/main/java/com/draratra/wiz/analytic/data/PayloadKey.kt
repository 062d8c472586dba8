/*
 * Names the keys under which values are attached to an analytics event's payload.
 */
package com.draratra.wiz.analytic.data

enum class PayloadKey(val key: String) {
    /** The whole pairing record as one JSON string (read by the API strategy). */
    DATA("data")
}
