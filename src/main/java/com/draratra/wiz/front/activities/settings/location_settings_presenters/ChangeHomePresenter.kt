/*
 * Makes the new-location text open HomesListingContentFragment with the settings-only flag set.
 * Picking a home there then pops back here instead of leaving the settings.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.activities.myhomes.content_fragments.HomesListingContentFragment
import com.draratra.wiz.front.presenter.Presenter

/**
 * Opens the homes list inside the settings, where a pick makes another home current.
 */
class ChangeHomePresenter(view: View,
                          private val fragment: IContentFragment,
                          private val tvNewLocation: TextView?) : Presenter() {

    /**
     * Runs the Presenter hooks in this order at construction. Only initEvents does any work, and a
     * null tvNewLocation leaves the presenter with nothing to do.
     */
    init {
        initViews(view)
        initDataBeforeEvents()
        initEvents()
    }

    override fun initViews(view: View?) {}

    override fun initDataBeforeEvents() {}

    override fun initEvents() {
        tvNewLocation?.setOnClickListener {
            val bundle = Bundle()
            // HomesListingContentFragment reads this with getBoolean; without it, a pick would
            // open the main screen.
            bundle.putBoolean(HomesListingContentFragment.PARAM_SETTING_ONLY_MODE, true)
            fragment.replaceContentFragment(HomesListingContentFragment::class.java, bundle, true,
                                            BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL)
        }
    }
}
