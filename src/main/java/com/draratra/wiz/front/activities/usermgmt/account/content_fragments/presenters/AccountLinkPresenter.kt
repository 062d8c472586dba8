/*
 * Gives every account-link presenter empty Presenter hooks, so subclasses only implement updateUI
 * and wire themselves up in their own constructors.
 */
package com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters

import android.view.View
import com.draratra.wiz.front.presenter.Presenter

/**
 * A presenter of sign-in buttons whose state follows the user's linked accounts; [updateUI] refreshes it.
 */
abstract class AccountLinkPresenter : Presenter() {
    override fun initViews(view: View) {}
    override fun initDataBeforeEvents() {}
    override fun initEvents() {}
    abstract fun updateUI()
}
