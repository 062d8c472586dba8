/*
 * Hosts the migration flow and opens on MigrationOptionsFragment.
 */
package com.draratra.wiz.front.activities.migration

import android.os.Bundle

import com.draratra.wiz.front.activities.BackMenuActivity

/**
 * An activity to display migration content fragments
 */
class MigrationActivity : BackMenuActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adding the fragment only on first creation avoids stacking a second copy after
        // recreation.
        if (savedInstanceState == null) {
            replaceContentFragment(MigrationOptionsFragment.newInstance(), null)
        }
    }
}
