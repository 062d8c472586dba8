/*
 * Creates the time zone presenter once the view exists and stores it in the field inherited from
 * TimeZoneSearchMenuContentFragment.
 */
package com.draratra.wiz.front.activities.settings.content_fragments

import android.os.Bundle
import android.view.View
import com.draratra.wiz.R
import com.draratra.wiz.front.activities.settings.interfaces.TimeZoneSearchMenuContentFragment
import com.draratra.wiz.front.activities.settings.location_settings_presenters.TimeZoneListPresenter

/**
 * The time zone list of the current home, searched from the action bar.
 */
class TimeZoneListContentFragment : TimeZoneSearchMenuContentFragment() {

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // Assigned after super.onViewCreated, so the field has no presenter from this view until
        // this line runs.
        timeZoneListPresenter = TimeZoneListPresenter(v.findViewById(R.id.lvTimeZones), this)
    }
}
