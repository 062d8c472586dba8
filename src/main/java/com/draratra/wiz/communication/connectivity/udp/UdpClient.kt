/*
 * Each call runs on a pooled daemon thread with its own socket, so the caller never blocks and
 * concurrent exchanges share nothing but the tracker. onEnd runs on that background thread. Each
 * answer is parsed as a JSON object, and one carrying result.mac marks that lamp as heard in
 * LightUDPConnectionTrackerManager.
 */
package com.draratra.wiz.communication.connectivity.udp

import com.draratra.wiz.application.Wiz
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.util.concurrent.Executors

/**
 * Sends one plain-JSON message to the lamps over UDP and collects their answers. The target address and port
 * are settings ("udp_target_address", "udp_target_port"); by default every lamp on the network.
 */
internal object UdpClient {
    private const val DEFAULT_ADDRESS = "255.255.255.255"
    private const val DEFAULT_PORT = 38899
    /**
     * Daemon threads do not keep the process alive while a receive is waiting.
     */
    private val executor = Executors.newCachedThreadPool { Thread(it, "udp").apply { isDaemon = true } }

    /**
     * On a background thread: sends [message], then reads answers until [timeoutMs] has passed (or the first
     * one when [firstOnly]); [onEnd] gets them, or the error that stopped the exchange.
     */
    fun send(message: JsonObject, timeoutMs: Long, firstOnly: Boolean, onEnd: (List<JsonObject>, Exception?) -> Unit) =
        executor.execute {
            val answers = mutableListOf<JsonObject>()
            try {
                DatagramSocket().use { socket ->
                    socket.broadcast = true
                    val prefs = Wiz.sSharedPreferences
                    val bytes = message.toString().toByteArray()
                    socket.send(DatagramPacket(bytes, bytes.size,
                        InetAddress.getByName(prefs.getString("udp_target_address", DEFAULT_ADDRESS)),
                        prefs.getInt("udp_target_port", DEFAULT_PORT)))
                    // One deadline covers the whole exchange: with 2000 ms and an answer after
                    // 1500 ms, the next receive waits at most 500 ms. Once no time is left the
                    // loop breaks instead of setting 0, which would mean waiting forever.
                    val end = System.currentTimeMillis() + timeoutMs
                    val packet = DatagramPacket(ByteArray(2048), 2048)
                    while (!(firstOnly && answers.isNotEmpty())) {
                        socket.soTimeout = (end - System.currentTimeMillis()).toInt().takeIf { it > 0 } ?: break
                        socket.receive(packet)
                        // A reply that is not a JSON object throws, ending the exchange with the
                        // answers so far and that error.
                        val answer = JsonParser.parseString(String(packet.data, 0, packet.length)).asJsonObject
                        answer.getAsJsonObject("result")?.get("mac")?.asString?.let { LightUDPConnectionTrackerManager.answered(it) }
                        answers.add(answer)
                    }
                }
                onEnd(answers, null)
            } catch (e: SocketTimeoutException) {
                onEnd(answers, null)
            } catch (e: Exception) {
                onEnd(answers, e)
            }
        }
}
