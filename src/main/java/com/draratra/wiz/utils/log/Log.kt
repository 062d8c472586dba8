/*
 * Logging helpers: debug messages are tagged with the topic's enum name, and exceptions are logged
 * as errors under a single tag.
 */
package com.draratra.wiz.utils.log

import android.util.Log

enum class DebugTopics {
    General,
    BluetoothPairing
}

fun logD(topic: DebugTopics, message: String) {
    Log.d(topic.name, message)
}

/**
 * No crash service in this build: the exception goes to the log.
 */
fun logCrashlyticsException(e: Throwable) {
    Log.e("Wiz", e.message, e)
}
