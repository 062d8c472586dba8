// Stand-in for a smart lamp on the local network (a device): answers discovery and registration over UDP.
package com.draratra.wiz.stubs.lamp

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Stand-in for a smart lamp on the local network, which is not here: a UDP socket on 127.0.0.1 at a free port
 * that answers the app's discovery and registration messages (plain JSON) with its MAC address and keeps the
 * registration messages it got, in order, in [registrations].
 */
class LampStandIn private constructor(private val socket: DatagramSocket, val mac: String) {
    val port: Int get() = socket.localPort
    val registrations = CopyOnWriteArrayList<JsonObject>()

    init {
        thread(isDaemon = true, name = "lamp-stand-in") {
            val packet = DatagramPacket(ByteArray(2048), 2048)
            while (!socket.isClosed) {
                try {
                    socket.receive(packet)
                    val message = JsonParser.parseString(String(packet.data, 0, packet.length)).asJsonObject
                    val method = message.get("method")?.asString
                    if (method == "registration") registrations.add(message.getAsJsonObject("params"))
                    if (method != "discover" && method != "registration") continue
                    val answer = JsonObject().apply {
                        addProperty("method", method)
                        add("result", JsonObject().apply { addProperty("mac", mac); addProperty("success", true) })
                    }.toString().toByteArray()
                    socket.send(DatagramPacket(answer, answer.size, packet.socketAddress))
                } catch (e: Exception) {
                    // closed by stop(), or a message that is not JSON: nothing to answer
                }
            }
        }
    }

    fun stop() = socket.close()

    companion object {
        fun start(mac: String = "a8bb50a1b2c3"): LampStandIn =
            LampStandIn(DatagramSocket(0, InetAddress.getByName("127.0.0.1")), mac)
    }
}
