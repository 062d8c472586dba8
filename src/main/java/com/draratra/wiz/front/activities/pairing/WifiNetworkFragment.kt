/*
 * Reads the network name and password from two fields. On Next it stores them in
 * PairingActivity.blePairingInputData and then opens the tutorial page. CanSearchLightFragment
 * pages read that value when they attach.
 */
package com.draratra.wiz.front.activities.pairing

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.draratra.wiz.R
import com.draratra.wiz.communication.ble.BlePairingInputData
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.pairing.start_wiz_click_tutorial_fragment.StartWizClickTutorialFragment

/**
 * The Wi-Fi network name and password the lights are given while pairing.
 */
class WifiNetworkFragment : ContentFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_wifi_network

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val etSsid = view.findViewById<EditText>(R.id.etWifiName)
        val etPassword = view.findViewById<EditText>(R.id.etWifiPassword)
        view.findViewById<View>(R.id.btnWifiNext).setOnClickListener {
            // A blank name (empty or whitespace only) keeps the user on this page; an empty
            // password is accepted.
            if (etSsid.text.isBlank()) return@setOnClickListener
            dismissKeyboard()
            // Stored before the replace, so a page that reads it on attach already sees the new
            // value.
            PairingActivity.blePairingInputData = BlePairingInputData(etSsid.text.toString(), etPassword.text.toString())
            replaceContentFragment(StartWizClickTutorialFragment(), null, true,
                BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL, null, 0)
        }
    }
}
