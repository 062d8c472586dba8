/*
 * Shows or hides the migration card from the cached AndroidVersionInfo and makes its start button
 * open MigrationActivity. All wiring happens in the constructor, which calls initViews,
 * initDataBeforeEvents and initEvents in that order.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

import android.content.Intent
import android.view.View

import androidx.cardview.widget.CardView

import com.draratra.wiz.communication.dto.`in`.AndroidVersionInfo
import com.draratra.wiz.communication.webservicemgmt.api.StatusRestAPI
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.BaseActivityNavDrawer
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.activities.migration.MigrationActivity
import com.draratra.wiz.front.customviews.customfont.WizRoundCornerButton
import com.draratra.wiz.front.presenter.Presenter
import com.draratra.wiz.utils.extensions.setGone

class MigrationSettingsPresenter(var parentView: View,
                                 var cv_migration: CardView,
                                 var btnStart: WizRoundCornerButton,
                                 var fragment:IContentFragment) : Presenter(){

    init {
        initViews(parentView)
        initDataBeforeEvents()
        initEvents()
    }

    override fun initViews(view: View) {
        // If no AndroidVersionInfo is available, the card's visibility is left as the layout set
        // it.
        StatusRestAPI.getInfo(AndroidVersionInfo::class)?.let {
            // show/hide the migrate button
            cv_migration.setGone((it.migrationToV2 ?: 0) == 0)
        }
    }

    override fun initDataBeforeEvents() {}

    override fun initEvents() {
        // Open the migration activity on button click
        btnStart.setOnClickListener {
            // The host activity must be a BackMenuActivity, or this cast throws when the button is
            // clicked.
            val activity = fragment.activity as BackMenuActivity
            val intent = Intent(activity, MigrationActivity::class.java)
            // Sets PARAM_BACK_PRESS_GOES_BACK to true on the launch intent before the activity
            // starts with a horizontal slide.
            intent.putExtra(BaseActivityNavDrawer.PARAM_BACK_PRESS_GOES_BACK, true)
            activity.startActivityWithAnimation(intent, BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL)
        }
    }
}
