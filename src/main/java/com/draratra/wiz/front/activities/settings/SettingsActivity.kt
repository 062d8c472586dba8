/*
 * Opens with the settings page as its only content.
 */
package com.draratra.wiz.front.activities.settings

import android.os.Bundle
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.settings.content_fragments.SettingsFragment

/**
 * Hosts the settings of the current home; the side menu's Settings entry opens it.
 */
class SettingsActivity : BackMenuActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation, so the restored fragment stack is kept rather than replaced.
        if (savedInstanceState == null) {
            replaceContentFragment(SettingsFragment(), null)
        }
    }
}
