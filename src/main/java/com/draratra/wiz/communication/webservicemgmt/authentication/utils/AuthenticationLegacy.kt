/*
 * Two static helpers callable from Java: the default locale as a language tag, and the logout jump
 * that clears cached homes and restarts at mode selection in a fresh task.
 */
package com.draratra.wiz.communication.webservicemgmt.authentication.utils

import android.app.Activity
import android.content.Intent
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.front.activities.usermgmt.selectionmode.ModeSelectionActivity
import com.draratra.wiz.managers.HomeManager
import java.util.Locale

object AuthenticationLegacy {
    /** The app's locale as a language tag, e.g. "en-US". */
    @JvmStatic
    fun getApplicationLocale(): String = Locale.getDefault().toLanguageTag()

    /** After the session has ended: forgets the homes and starts over at the mode selection, as a new task. */
    @JvmStatic
    fun logoutToLoginScreen(activity: Activity?) {
        HomeManager.clear()
        // With no activity, the application context starts the screen; the new-task flag lets that
        // start work outside an activity, and clear-task empties the old task.
        val context = activity ?: Wiz.application
        context.startActivity(Intent(context, ModeSelectionActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity?.finish()
    }
}
