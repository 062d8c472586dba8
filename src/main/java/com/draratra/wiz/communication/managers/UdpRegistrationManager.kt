/*
 * Sends one registration message for a home and does not wait on the outcome. The message names
 * the phone by its per-process random MAC and its Wi-Fi IP. Answers still mark their lamps in the
 * connection tracker through UdpClient.
 */
package com.draratra.wiz.communication.managers

import com.draratra.wiz.communication.connectivity.NetworkUtils
import com.draratra.wiz.communication.connectivity.udp.UdpClient
import com.google.gson.JsonObject

/** Tells the lamps of a home that this phone registers with them (to hear from them) or leaves. */
class UdpRegistrationManager private constructor() {

    fun registerPhoneWithLights(register: Boolean, homeId: Int) {
        val message = JsonObject().apply {
            addProperty("method", "registration")
            add("params", JsonObject().apply {
                addProperty("register", register)
                addProperty("homeId", homeId)
                addProperty("phoneMac", NetworkUtils.instance.randomMacAddress)
                // Without a Wi-Fi address the field is sent as an empty string rather than left
                // out.
                addProperty("phoneIp", NetworkUtils.instance.wifiIpAddress ?: "")
            })
        }
        // Answers and errors are both dropped, so a failed send goes unnoticed by the caller.
        UdpClient.send(message, ANSWER_TIMEOUT_MS, false) { _, _ -> }
    }

    companion object {
        private const val ANSWER_TIMEOUT_MS = 2000L
        private val theInstance by lazy { UdpRegistrationManager() }

        fun getInstance(): UdpRegistrationManager = theInstance
    }
}
