/*
 * Small function and callback objects that act on a ThirdPartyAccountLinkPresenter. One starts the
 * provider's sign-in from the presenter's fragment on a click. One refreshes the buttons after an
 * unlink. One reacts to the server's refreshed user after a link, either by fetching homes or by
 * showing an error.
 */
package com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters

import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.data.entities.WizUserEntity
import com.draratra.wiz.utils.Constants

/** A tap on a sign-in button: starts the provider's sign-in through the presenter's fragment. */
class LogInClickHandler(private val presenter: ThirdPartyAccountLinkPresenter) : (Any) -> Unit {
    override fun invoke(click: Any) {
        val fragment = presenter.fragment
        // A click after the fragment is detached is ignored, because requireContext would throw
        // without a context.
        if (fragment.isAdded) {
            val info = presenter.thirdPartyLoginInfo
            fragment.startActivityForResult(info.signInIntent(fragment.requireContext()), info.requestCode)
        }
    }
}

/** After an unlink the buttons follow the refreshed user. */
class UnlinkCompletedAction(private val presenter: ThirdPartyAccountLinkPresenter) : () -> Unit {
    override fun invoke() = presenter.updateUI()
}

/** After a link: the refreshed user is saved, then the homes are fetched. */
class CurrentUserCallback(private val presenter: ThirdPartyAccountLinkPresenter) : CommandCallback<WizUserEntity>() {
    override fun onSuccess(user: WizUserEntity?) = presenter.fetchAllHomes()
    /**
     * A null code or message is shown as the text "null", because toString is called on a nullable
     * value.
     */
    override fun onError(errorCode: Constants.WizStatusCode?) = presenter.showErrorAndDismiss(errorCode.toString())
    override fun onFailure(msg: String?) = presenter.showErrorAndDismiss(msg.toString())
}

/** Type of ThirdPartyAccountLinkPresenter's loginPresenter field, which nothing assigns. */
class ThirdPartyLoginPresenter
