/*
 * Declares the life-cycle hooks through which a screen drives the view of a home's name.
 */
package com.draratra.wiz.front.activities.settings.location_settings_view

interface LocationNameContract {

    /**
     * The home's name row, following the screen's life cycle.
     */
    interface LocationNameView {
        fun onResume()
        fun onPause()
        fun onDestroy()
    }
}
