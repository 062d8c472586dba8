/*
 * Tests analytics. The first test sends a pairing event to the server and checks the stored
 * record, then switches analytics off and checks that a later event is not stored. The second test
 * uses a recording strategy to check the builder: a payload added before any event is dropped, a
 * repeated key keeps its last value, numbers become strings, a second send sends nothing, and a
 * removed strategy receives nothing.
 */
package com.draratra.wiz.analytic

import com.draratra.wiz.analytic.data.PayloadKey
import com.draratra.wiz.analytic.strategies.AnalyticStrategy
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.dto.out.PairingOutDto
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.startStandIns
import com.draratra.wiz.waitUntil
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Test
    fun pairingEventsReachTheServerUntilTheUserSwitchesAnalyticsOff() {
        val server = startStandIns()
        try {
            // Registers the anonymous user and waits for it before any event is sent.
            UserManager.getInstance().signInAnonymouslyIfNeeded()
            waitUntil { UserManager.getInstance().localCurrentUser != null }
            val json = Gson().toJson(PairingOutDto("a8bb50000001", 7, "started"))
            Wiz.analyticManager.event(AnalyticEvents.PAIRING_START).addPayload(PayloadKey.DATA, json).sendCurrentEvent()
            waitUntil { server.pairingRecords.size == 1 }
            // The record keeps the payload's JSON fields, so mac and home_id come from
            // PairingOutDto's first two arguments.
            val (kind, record) = server.pairingRecords[0]
            assertEquals("start", kind)
            assertEquals("a8bb50000001", record.get("mac").asString)
            assertEquals(7, record.get("home_id").asInt)

            Wiz.analyticManager.analyticEnabled = false
            // Waits until the switch has reached the server as the user's analytics_enabled flag
            // before sending again.
            waitUntil { !server.users.single().json.get("analytics_enabled").asBoolean }
            Wiz.analyticManager.send(AnalyticEvents.PAIRING_END, mapOf("data" to json))
            // A short sleep plus one looper pass give any wrongly sent event time to arrive before
            // the count is checked.
            Thread.sleep(300)
            waitUntil { true }
            assertEquals(1, server.pairingRecords.size)
        } finally {
            server.stop()
        }
    }

    @Test
    fun builderPayloadsAndStrategies() {
        val sent = mutableListOf<Pair<AnalyticEvents, Map<String, String>>>()
        val recorder = object : AnalyticStrategy {
            override fun send(analyticEvents: AnalyticEvents, data: Map<String, String>) { sent += analyticEvents to data }
        }
        val manager = AnalyticManager.newInstance(emptyList()).addStrategy(recorder)
        manager.addPayload(PayloadKey.DATA, "dropped: no event yet")
        manager.event(AnalyticEvents.PAIRING_END).addPayload(PayloadKey.DATA, 5).addPayload("k", "a").addPayload("k", "b")
            .sendCurrentEvent()
        // This send finds no current event, since the first send used it up, so nothing more is
        // recorded.
        manager.sendCurrentEvent()
        assertEquals(listOf(AnalyticEvents.PAIRING_END to mapOf("data" to "5", "k" to "b")), sent)

        manager.removeStrategy(recorder).send(AnalyticEvents.PAIRING_START)
        assertEquals(1, sent.size)
    }
}
