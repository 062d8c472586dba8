package com.draratra.wiz.front.activities.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.communication.managers.UdpRegistrationManager
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.managers.HomeManager

/** The main screen: the current home's rooms, with the side menu. */
class MainActivity : BackMenuActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            replaceContentFragment(RoomsFragment(), null)
            HomeManager.fetchCurrentHome(object : CommandCallback<HomeInDto>() {})
        }
    }

    override fun onResume() {
        super.onResume()
        title = HomeManager.currentHome?.name
        HomeManager.currentHomeId.takeIf { it != 0 }?.let { UdpRegistrationManager.getInstance().registerPhoneWithLights(true, it) }
    }

    companion object {
        /** Opens the main screen in place of [activity]. */
        fun open(activity: Activity?) {
            activity ?: return
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }
}
