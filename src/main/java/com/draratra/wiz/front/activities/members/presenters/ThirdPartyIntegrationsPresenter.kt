/*
 * Keeps the integrations header and its divider in step with the current home. The constructor
 * applies the current snapshot; initIntegrationsSubscriptions then follows changes through
 * subscribeCurrentHome until clearIntegrationsSubscriptions disposes it.
 */
package com.draratra.wiz.front.activities.members.presenters

import android.view.View
import com.draratra.wiz.data.entities.WizHomeEntity
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.activities.settings.location_settings_presenters.subscribeCurrentHome
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.utils.extensions.setGone
import io.reactivex.disposables.Disposable

/**
 * Shows the integrations header only when the current home has third-party integrations.
 */
class ThirdPartyIntegrationsPresenter(view: View,
                                      private val tvIntegrationsHeader: View?,
                                      private val dividerIntegrationsHeader: View?,
                                      parent: IContentFragment) {

    private var subscription: Disposable? = null

    init {
        show(HomeManager.currentHome)
    }

    private fun show(home: WizHomeEntity?) {
        // A null home or null or empty integrations hides both views.
        val none = home?.integrations.isNullOrEmpty()
        tvIntegrationsHeader?.setGone(none)
        dividerIntegrationsHeader?.setGone(none)
    }

    fun initIntegrationsSubscriptions() {
        // Only the latest subscription is held, and it is the one clear disposes.
        subscription = subscribeCurrentHome { show(it) }
    }

    fun clearIntegrationsSubscriptions() {
        subscription?.dispose()
    }
}
