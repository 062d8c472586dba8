/*
 * Builds JSON commands for the lamps and passes them to UdpClient, turning its answers-or-error
 * result into CommandCallback calls.
 */
package com.draratra.wiz.communication.comcontrollers.actions

import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.connectivity.udp.UdpClient
import com.draratra.wiz.utils.Constants
import com.google.gson.JsonObject

/** Messages to the lamps on the local network. */
object LightActionControllerImpl {
    private const val DISCOVERY_TIMEOUT_MS = 2000L

    /** Asks the lamps to answer this phone ([mac], [ip]): onSuccess with the first answer, onError(TIMEOUT) without one. */
    fun sendDiscoverLampUDP(mac: String, ip: String, callback: CommandCallback<Any?>) {
        // For example, {"method":"discover","params":{"phoneMac":mac,"phoneIp":ip}}.
        val message = JsonObject().apply {
            addProperty("method", "discover")
            add("params", JsonObject().apply { addProperty("phoneMac", mac); addProperty("phoneIp", ip) })
        }
        UdpClient.send(message, DISCOVERY_TIMEOUT_MS, true) { answers, error ->
            when {
                // Answers are checked before the error, so an answer that arrived before a failure
                // still counts as success. onFailure gets the exception text, and every callback
                // runs on UdpClient's background thread.
                answers.isNotEmpty() -> callback.onSuccess(answers.first())
                error != null -> callback.onFailure(error.toString())
                else -> callback.onError(Constants.WizStatusCode.TIMEOUT)
            }
        }
    }
}
