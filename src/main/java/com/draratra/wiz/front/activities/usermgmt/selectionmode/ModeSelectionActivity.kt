/*
 * Decides the first screen at launch. On a fresh start, it signs in anonymously if needed and
 * fetches server info. It shows the first page when no home is current, then opens either the
 * terms screen or, if a home is current, the main screen. When the terms screen returns, the main
 * screen opens only if a home is current by then.
 */
package com.draratra.wiz.front.activities.usermgmt.selectionmode

import android.content.Intent
import android.os.Bundle
import com.draratra.wiz.communication.webservicemgmt.api.StatusRestAPI
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.main.MainActivity
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager

/**
 * The launcher: the terms gate, then the first page, or the main screen when a current home exists.
 */
class ModeSelectionActivity : BackMenuActivity() {

    override val hasSideMenu: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserManager.getInstance().signInAnonymouslyIfNeeded()
        StatusRestAPI.fetchInfo()
        // Skipped on recreation, so a rotated activity does not stack fragments or reopen screens.
        if (savedInstanceState == null) {
            if (HomeManager.currentHome == null) replaceContentFragment(FirstPageFragment(), null)
            if (TermOfUseActivity.needShowTerms()) {
                startActivityForResult(Intent(this, TermOfUseActivity::class.java), REQUEST_TERMS)
            } else if (HomeManager.currentHome != null) MainActivity.open(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code counts here; only whether a home is current decides whether to move on.
        if (requestCode == REQUEST_TERMS && HomeManager.currentHome != null) MainActivity.open(this)
    }

    companion object {
        private const val REQUEST_TERMS = 1
    }
}
