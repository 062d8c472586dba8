/*
 * Handles the tutorial's buttons and search reports. It holds the view and the interactor only
 * weakly, so each call first checks that its target still exists and does nothing if it has been
 * collected. Pressing the pulsing button starts the search and pausing the fragment stops it.
 * Search reports become toast messages.
 */
package com.draratra.wiz.front.activities.pairing.start_wiz_click_tutorial_fragment

import android.content.Intent
import android.net.Uri
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.ble.manager.BLEDevicePairingStatus
import com.draratra.wiz.communication.ble.states.errors.BlePairingFailReasonType
import com.draratra.wiz.front.activities.pairing.generics.search_light.SearchLightHelperContract
import java.lang.ref.WeakReference

/**
 * The interactor reference may itself be null, in which case starting and stopping the search do
 * nothing.
 */
class StartWizClickTutorialPresenterImpl(
    private val viewReference: WeakReference<StartWizClickTutorialContract.View>,
    private val interactorReference: WeakReference<SearchLightHelperContract.Interactor>?
) : StartWizClickTutorialContract.Presenter {

    override fun onLightsPulsingClicked() {
        interactorReference?.get()?.startSearch()
    }

    override fun onLightsNotPulsingClicked() {
        // Informational only: the single button dismisses the dialog and changes nothing else.
        viewReference.get()?.show1BtnMessageDialog(
            Wiz.getString(R.string.Pairing_Not_Pulsing_Title),
            Wiz.getString(R.string.Pairing_Not_Pulsing_Message)
        ) { dialog, _ -> dialog.dismiss() }
    }

    override fun onFAQClicked() {
        viewReference.get()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(RETROCONNECTOR_FAQ_URL)))
    }

    override fun onFragmentViewCreated() {}

    override fun onFragmentResume() {}

    /**
     * Stops on every pause, and onFragmentResume does not restart it, so after a pause the user
     * must press the pulsing button again.
     */
    override fun onFragmentPause() {
        interactorReference?.get()?.stopSearch()
    }

    override fun onBleError(reason: BlePairingFailReasonType) {
        viewReference.get()?.showToastMessage(Wiz.getString(reason.messageRes))
    }

    override fun onLightStatusChanged(mac: String, status: BLEDevicePairingStatus) {
        // The MAC address is passed as the format argument of the status's message string.
        viewReference.get()?.showToastMessage(Wiz.getString(status.messageRes, mac))
    }

    companion object {
        const val RETROCONNECTOR_FAQ_URL = "https://support.vendor.example/a/app/?l=en&s=retroconnector"
    }
}
