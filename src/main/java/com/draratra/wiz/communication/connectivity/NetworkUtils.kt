/*
 * Reads the phone's Wi-Fi IPv4 address, and keeps one random MAC for the process through the
 * single shared instance.
 */
package com.draratra.wiz.communication.connectivity

import android.content.Context
import android.net.wifi.WifiManager
import com.draratra.wiz.application.Wiz
import kotlin.random.Random

/** The phone's addresses on the local network. */
class NetworkUtils private constructor() {

    /** The phone's IPv4 address on Wi-Fi, null when it has none. */
    val wifiIpAddress: String?
        get() {
            val wifi = Wiz.application.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val ip = wifi?.connectionInfo?.ipAddress ?: 0
            return if (ip == 0) null else (0..3).joinToString(".") { (ip shr (8 * it) and 0xff).toString() }
        }

    /** A random, locally administered MAC address naming this phone to the lamps while the app runs. */
    val randomMacAddress: String by lazy {
        // Clearing bit 0 of the first byte marks the address unicast and setting bit 1 marks it
        // locally administered, so 0xFF becomes 0xFE.
        val bytes = Random.nextBytes(6).also { it[0] = (it[0].toInt() and 0xfc or 0x02).toByte() }
        bytes.joinToString("") { "%02x".format(it) }
    }

    companion object {
        val instance = NetworkUtils()
    }
}
