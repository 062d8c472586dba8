/*
 * UdpClient stamps each answering MAC with the time, and a light counts as connected for 60
 * seconds after its last answer.
 */
package com.draratra.wiz.communication.connectivity.udp

import com.draratra.wiz.data.entities.WizLightEntity
import java.util.concurrent.ConcurrentHashMap

/** Which lights answered over UDP lately, by MAC address. */
object LightUDPConnectionTrackerManager {
    private const val CONNECTED_FOR_MS = 60_000L
    private val lastAnswers = ConcurrentHashMap<String, Long>()

    internal fun answered(mac: String) {
        // Lower-casing makes differently cased spellings of one MAC share a key.
        lastAnswers[mac.lowercase()] = System.currentTimeMillis()
    }

    /**
     * A light with no MAC, or one never heard from, is not connected.
     */
    fun lightIsUDPConnected(light: WizLightEntity): Boolean =
        light.mac?.let { lastAnswers[it.lowercase()] }?.let { System.currentTimeMillis() - it < CONNECTED_FOR_MS } ?: false
}
