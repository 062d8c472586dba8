/*
 * MVP contract of the pairing tutorial: View lists what the presenter may ask of the fragment, and
 * Presenter takes the fragment's clicks and lifecycle calls.
 */
package com.draratra.wiz.front.activities.pairing.start_wiz_click_tutorial_fragment

import android.content.DialogInterface
import android.content.Intent
import com.draratra.wiz.front.activities.pairing.generics.search_light.SearchLightHelperContract

interface StartWizClickTutorialContract {

    interface View {
        fun startAnimationLoop()
        fun showToastMessage(message: String)
        fun show1BtnMessageDialog(title: String, message: String, action: DialogInterface.OnClickListener)
        fun startActivity(intent: Intent)
    }

    /**
     * Extends the search-light presenter, so one object can be set on the interactor's output and
     * receive BLE errors and light status changes.
     */
    interface Presenter : SearchLightHelperContract.Presenter {
        fun onLightsPulsingClicked()
        fun onLightsNotPulsingClicked()
        fun onFAQClicked()
        fun onFragmentViewCreated()
        fun onFragmentResume()
        fun onFragmentPause()
    }
}
