package com.draratra.wiz.data.interfaces

import com.draratra.wiz.communication.connectivity.udp.LightUDPConnectionTrackerManager
import com.draratra.wiz.data.entities.WizLightEntity
import com.draratra.wiz.data.enums.status.LightStatus
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.front.activities.settings.location_settings_presenters.ManualOtaPresenter
import com.draratra.wiz.managers.PilotingIntentionsManager
import com.draratra.wiz.managers.UserManager

/**
 * Help add all the statuses to the statuses set for a given [Enlightable].
 *
 * @param enlightable the [Enlightable] object the status needs to be examined.
 * @param result is the set of results that the function will be permissed to add any new status found.
 */
internal class EnlightableStatusAction(private val enlightable: Enlightable, private val result: MutableSet<LightStatus>) : () -> Unit {
    override fun invoke() {
        // An unsupported light gets this single status. The OTA, pending, firmware and connection
        // checks are skipped.
        if (enlightable is WizLightEntity && enlightable.getIsLightTypeUnsupported()) {
            result.add(LightStatus.UNSUPPORTED_LIGHT_TYPE)
        } else {
            //Check OTA
            if (enlightable.isOTAingNow) {
                result.add(LightStatus.OTA)
            } else if (ManualOtaPresenter.isManualOtaInProgress(enlightable as Pilotable)) {
                result.add(LightStatus.MANUAL_OTA)
            } else if (ManualOtaPresenter.isManualOtaError(enlightable as Pilotable)) {
                result.add(LightStatus.MANUAL_OTA_ERROR)
            }

            //Get the pending status
            PilotingIntentionsManager.getStatus(enlightable)?.let {
                result.add(it)
            } ?: run {
                //Owners are warned about lights without a firmware version
                if (!enlightable.haveFwVersion() && UserManager.getInstance().homeUserRole === HomeUserRole.owner) {
                    result.add(LightStatus.NO_FW_VERSION)
                }

                //If the enlightable is not connected, we add a specific status.
                val udpIsConnected = (enlightable as? WizLightEntity)?.let {
                    // Null when the enlightable is not a WizLightEntity.
                    LightUDPConnectionTrackerManager.lightIsUDPConnected(
                        it
                    )
                }
                // Null counts as not connected, so this is disconnected only when neither source
                // reports true.
                if (enlightable.isConnected() != true &&
                    udpIsConnected != true) {
                    result.add(LightStatus.DISCONNECTED)
                } else if (udpIsConnected != true &&
                    UserManager.getInstance().homeUserRole === HomeUserRole.guest) {
                    result.add(LightStatus.GUEST_NO_PERMISSION)
                } else {
                    // A null status is shown as OFF.
                    result.add(
                        if (enlightable.getStatus() == true) LightStatus.ON else LightStatus.OFF
                    )
                }
            }
        }
    }
}
