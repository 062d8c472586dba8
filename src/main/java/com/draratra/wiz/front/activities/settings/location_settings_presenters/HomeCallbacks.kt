/*
 * Shared helpers for the settings presenters. One builds a callback that turns a server result
 * into either a success lambda or an error toast. The other delivers current-home updates on the
 * main thread.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

import com.draratra.wiz.R
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.data.entities.WizHomeEntity
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.utils.Constants
import com.draratra.wiz.utils.extensions.subscribeWithErrorHandled
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * A server callback that runs [done] on success and shows the general update error otherwise;
 * [always] runs first in both cases.
 */
fun <T> homeCallback(fragment: IContentFragment?, always: () -> Unit = {}, done: (T?) -> Unit) = object : CommandCallback<T>() {
    override fun onSuccess(dto: T?) {
        // always runs before done and before the error toast, so whatever it resets is already
        // reset when they run.
        always()
        done(dto)
    }
    override fun onError(errorCode: Constants.WizStatusCode?) = failed()
    override fun onFailure(msg: String?) = failed()
    private fun failed() {
        always()
        // The error code and message are not used; every failure gets the same toast, and a null
        // fragment shows none.
        fragment?.showToastMessage(R.string.Circadian_Update_Error_General)
    }
}

/**
 * Runs [onHome] on the main thread with the current home, now and on every change.
 */
fun subscribeCurrentHome(onHome: (WizHomeEntity) -> Unit): Disposable =
    HomeManager.rx_currentHome.observeOn(AndroidSchedulers.mainThread())
        .subscribeWithErrorHandled(onHome)
