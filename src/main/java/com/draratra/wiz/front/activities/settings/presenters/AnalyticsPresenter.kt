/*
 * Binds a switch to the app-wide analytics flag on Wiz.analyticManager: the switch's listener
 * writes changes, and updateUI reads the flag back.
 */
package com.draratra.wiz.front.activities.settings.presenters

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.data.entities.WizUserEntity
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.presenter.Presenter

/**
 * The analytics switch: shows whether the user shares analytics and sets it.
 */
class AnalyticsPresenter(private val switch: SwitchCompat?, fragment: ContentFragment, user: WizUserEntity?) : Presenter() {

    init {
        // The listener is wired before updateUI sets the checked state, so that first set also
        // reaches the listener. The equality check there stops it from rewriting an unchanged
        // flag.
        initEvents()
        updateUI()
    }

    override fun initViews(view: View) {}

    override fun initDataBeforeEvents() {}

    override fun initEvents() {
        switch?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != Wiz.analyticManager.analyticEnabled) Wiz.analyticManager.analyticEnabled = isChecked
        }
    }

    fun updateUI() {
        switch?.isChecked = Wiz.analyticManager.analyticEnabled
    }
}
