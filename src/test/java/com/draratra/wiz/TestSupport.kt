/*
 * Shared test helpers: one starts the server and lamp and points the app's settings at them, one
 * pumps the main looper until a condition holds, and one creates a home through HomeManager.
 */
package com.draratra.wiz

import android.os.Looper
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.stubs.lamp.LampStandIn
import com.draratra.wiz.stubs.server.StandInServer
import org.robolectric.Shadows.shadowOf

/** The lamp stand-in started by the last [startStandIns]. */
lateinit var lamp: LampStandIn

/** Starts the server and lamp stand-ins on 127.0.0.1 and points the app's settings at them. */
fun startStandIns(): StandInServer {
    val server = StandInServer.start()
    // Kept in the top-level lamp so tests can stop it; each call replaces the previous lamp.
    lamp = LampStandIn.start()
    Wiz.sSharedPreferences.edit().putString("api_base_url", server.url)
        .putString("udp_target_address", "127.0.0.1").putInt("udp_target_port", lamp.port).commit()
    return server
}

/** Runs the main looper until [condition] holds, or fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling the main looper runs queued callbacks, such as server answers posted to the main
        // thread, before the condition is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Creates a home through the app (it becomes current) and waits for the server's answer; its id. */
fun createHome(name: String): Int {
    var id = 0
    HomeManager.createHome(name, object : CommandCallback<HomeInDto>() {
        override fun onSuccess(dto: HomeInDto?) { id = dto!!.home!!.id!! }
    })
    // 0 means no answer yet; the wait ends when onSuccess sets a real id, and if no success
    // arrives it fails at the timeout.
    waitUntil { id != 0 }
    return id
}
