/*
 * Hosts the rooms page and keeps the home's connections going while visible. First creation adds
 * RoomsFragment and asks for the current home; every resume refreshes the title, registers the
 * phone with the home's lights over UDP and starts a Bluetooth scan that reveals the add-light
 * shortcut; every pause stops the scan and hides the shortcut again.
 */
package com.draratra.wiz.front.activities.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.draratra.wiz.R
import com.draratra.wiz.communication.ble.manager.BluetoothPairingManager
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.communication.managers.UdpRegistrationManager
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.IBaseActivity
import com.draratra.wiz.managers.HomeManager
import java.lang.ref.WeakReference

/**
 * The main screen: the current home's rooms, with the side menu, and a shortcut to pairing while a
 * light is seen in pairing mode.
 */
class MainActivity : BackMenuActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the page itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            replaceContentFragment(RoomsFragment(), null)
            // The empty callback means the fetch result is not handled here.
            HomeManager.fetchCurrentHome(object : CommandCallback<HomeInDto>() {})
        }
        findViewById<View>(R.id.btnAddLightShortcut).setOnClickListener { openSideMenuEntry(R.string.SideMenu_AddLight) }
    }

    override fun onResume() {
        super.onResume()
        title = HomeManager.currentHome?.name
        // A current home id of 0 means no home, so no registration is made.
        HomeManager.currentHomeId.takeIf { it != 0 }?.let { UdpRegistrationManager.getInstance().registerPhoneWithLights(true, it) }
        // Without an activity the scan asks for nothing: with Bluetooth off it just finds no light.
        BluetoothPairingManager.startScanningForShortcut(WeakReference<IBaseActivity>(null)) {
            findViewById<View>(R.id.btnAddLightShortcut).visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        BluetoothPairingManager.stopScanningForShortcut()
        // Hidden on pause so the shortcut only shows for a light seen during the current resume.
        findViewById<View>(R.id.btnAddLightShortcut).visibility = View.GONE
    }

    companion object {
        /** Opens the main screen in place of [activity]. */
        fun open(activity: Activity?) {
            // A null caller is ignored; otherwise the caller is finished so back does not return
            // to it.
            activity ?: return
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }
}
