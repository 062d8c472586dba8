/*
 * Tracks the status last asked of each light until the light confirms it: addIntention stores the
 * status by MAC, getStatus returns it in the meantime, and confirm drops it.
 */
package com.draratra.wiz.managers

import com.draratra.wiz.data.enums.status.LightStatus
import com.draratra.wiz.data.interfaces.Enlightable
import java.util.concurrent.ConcurrentHashMap

/** The statuses of commands sent to lights and not yet confirmed by them, by light MAC. */
object PilotingIntentionsManager {
    private val pending = ConcurrentHashMap<String, LightStatus>()

    /** Records that [status] was asked of [enlightable] and is shown until it is confirmed. */
    fun addIntention(enlightable: Enlightable, status: LightStatus) {
        // A light without a MAC is skipped, and a second intention for the same MAC replaces the
        // first.
        enlightable.mac?.let { pending[it] = status }
    }

    /** The light answered: its own state is shown again. */
    fun confirm(enlightable: Enlightable) {
        enlightable.mac?.let { pending.remove(it) }
    }

    fun getStatus(enlightable: Enlightable): LightStatus? = enlightable.mac?.let { pending[it] }
}
