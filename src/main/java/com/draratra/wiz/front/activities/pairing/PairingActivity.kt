/*
 * Hosts the pairing flow without a side menu and starts it on the type list. The two companion
 * fields carry the choices made on earlier pages to the pages created after them.
 */
package com.draratra.wiz.front.activities.pairing

import android.os.Bundle
import com.draratra.wiz.communication.ble.BlePairingInputData
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.pairing.pairing_type_list_fragment.view.PairingItemTypes
import com.draratra.wiz.front.activities.pairing.pairing_type_list_fragment.view.PairingTypeListFragment

/**
 * Add a light: the light type, then the Wi-Fi network, then the pairing tutorial that searches.
 */
class PairingActivity : BackMenuActivity() {

    override val hasSideMenu: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the page that was
        // shown, and replacing it here would restart the flow.
        if (savedInstanceState == null) {
            replaceContentFragment(PairingTypeListFragment(), null)
        }
    }

    companion object {
        /**
         * Companion fields are process-wide, so they keep the last run's values until a page
         * overwrites them.
         */
        var currentPairingItemType: PairingItemTypes? = null
        var blePairingInputData: BlePairingInputData? = null
    }
}
