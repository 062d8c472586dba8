/*
 * Binds a SwitchCompat to one boolean of the current home. The starting state is read through the
 * value lambda, and each user change is sent to HomeManager as a one-key update. A failed update
 * flips the switch back and calls errorAction. Each subclass supplies only the server key and the
 * entity field to read.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.data.entities.WizHomeEntity
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.presenter.Presenter
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.utils.Constants

/**
 * A switch that shows one setting of the current home and saves it on the server under [key].
 * When saving fails, the switch goes back and [errorAction] runs.
 */
abstract class HomeSwitchPresenter(private val view: View?,
                                   private val switch: SwitchCompat?,
                                   private val errorAction: () -> Unit,
                                   private val key: String,
                                   private val value: (WizHomeEntity) -> Boolean) : Presenter() {

    /**
     * A single instance, so setChecked can detach and reattach the same listener.
     */
    private val listener = CompoundButton.OnCheckedChangeListener { _, checked -> save(checked) }

    init {
        initViews(view)
        initDataBeforeEvents()
        initEvents()
    }

    override fun initViews(view: View?) {}

    override fun initDataBeforeEvents() {
        // Also installs the listener, through setChecked; with no current home the switch starts
        // unchecked.
        setChecked(HomeManager.currentHome?.let(value) ?: false)
    }

    override fun initEvents() {
        // A tap anywhere on the row toggles the switch, which fires the listener just like a
        // direct tap and so saves.
        view?.setOnClickListener { switch?.toggle() }
    }

    private fun save(checked: Boolean) {
        // Sent for the home that is current at tap time; the switch already shows the new state
        // while the request runs, and only errors and failures are handled here.
        HomeManager.updateHome(HomeManager.currentHomeId, mapOf(key to checked), object : CommandCallback<HomeInDto>() {
            override fun onError(errorCode: Constants.WizStatusCode?) = failed()
            override fun onFailure(msg: String?) = failed()
            private fun failed() {
                // Restores the state from before the tap without saving again, because setChecked
                // detaches the listener; a failed switch-on, for example, goes back to off.
                setChecked(!checked)
                errorAction()
            }
        })
    }

    private fun setChecked(checked: Boolean) {
        // Detach, set, reattach: setting isChecked with the listener attached would send the value
        // to the server.
        switch?.setOnCheckedChangeListener(null)
        switch?.isChecked = checked
        switch?.setOnCheckedChangeListener(listener)
    }
}

/**
 * Whether the lights come back on after a power outage.
 */
class PowerOutagePresenter(viewRoot: View,
                           view: View?,
                           switch: SwitchCompat?,
                           fragment: IContentFragment,
                           errorAction: () -> Unit) :
    HomeSwitchPresenter(view, switch, errorAction, "power_outage", { it.powerOutage })

/**
 * Whether the lights of the home accept secured local (UDP) commands only.
 */
class SecuritySettingsPresenter(viewRoot: View,
                                view: View?,
                                switch: SwitchCompat?,
                                fragment: IContentFragment,
                                errorAction: () -> Unit) :
    HomeSwitchPresenter(view, switch, errorAction, "udp_security", { it.udpSecurity })
