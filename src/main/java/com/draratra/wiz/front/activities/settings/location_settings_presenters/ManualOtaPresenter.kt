/*
 * Compares a Pilotable's manualOtaState with two fixed strings. Any other value, including null,
 * counts as neither in progress nor error.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

import com.draratra.wiz.data.interfaces.Pilotable

/** Reads a light's stored manual firmware update state. */
class ManualOtaPresenter {
    companion object {
        const val IN_PROGRESS = "in_progress"
        const val ERROR = "error"

        @JvmStatic
        fun isManualOtaInProgress(pilotable: Pilotable) = pilotable.manualOtaState == IN_PROGRESS

        @JvmStatic
        fun isManualOtaError(pilotable: Pilotable) = pilotable.manualOtaState == ERROR
    }
}
