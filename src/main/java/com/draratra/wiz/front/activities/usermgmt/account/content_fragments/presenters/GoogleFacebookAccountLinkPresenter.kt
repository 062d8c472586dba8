/*
 * Builds one ProviderLink each for Google and Facebook, keyed by the provider's request code. The
 * host starts the sign-in through IOnUserSelectionRequired with that code. When the result comes
 * back to the host, it passes it to handleOnActivityResult. That method finds the link by request
 * code, remembers the account name carried in the result, and hands the result to the link's
 * presenter. When that presenter reports a link, the remembered name goes to
 * OnAccountLinkListener.
 */
package com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters

import android.content.Intent
import android.view.View
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.settings.presenters.AccountPresenter
import com.draratra.wiz.front.customviews.customfont.TaoLoginLogoutButton
import com.draratra.wiz.stubs.signin.SignInStandInActivity

/**
 * Google and Facebook sign-in buttons. Their sign-in is started by the host ([IOnUserSelectionRequired]),
 * which hands the result back to [handleOnActivityResult].
 */
class GoogleFacebookAccountLinkPresenter(parentView: View,
                                         btnLoginGoogle: TaoLoginLogoutButton?,
                                         btnLogoutGoogle: TaoLoginLogoutButton?,
                                         btnLoginFacebook: TaoLoginLogoutButton?,
                                         btnLogoutFacebook: TaoLoginLogoutButton?,
                                         btnAdditionLoginGoogle: TaoLoginLogoutButton?,
                                         btnAdditionLoginFacebook: TaoLoginLogoutButton?,
                                         fragment: ContentFragment,
                                         accountPresenter: AccountPresenter?,
                                         onUserSelectionRequired: IOnUserSelectionRequired,
                                         onAccountLinkListener: OnAccountLinkListener) : AccountLinkPresenter() {

    fun interface IOnUserSelectionRequired {
        fun onUserSelectionRequired(intent: Intent, requestCode: Int)
    }

    interface OnAccountLinkListener {
        fun onAccountLinked(accountName: String)
    }

    /**
     * Set from each result before it is handled, so the listener gets the name from the most
     * recent sign-in; it is empty when the result carries none.
     */
    private var accountName = ""

    /**
     * Maps request code to link: 3336 for Google and 3337 for Facebook. handleOnActivityResult
     * routes results by these keys, and the update functions use them to find a provider.
     */
    private val links = listOf(
        ThirdPartyLoginInfo.GOOGLE to listOf(btnLoginGoogle, btnLogoutGoogle, btnAdditionLoginGoogle),
        ThirdPartyLoginInfo.FACEBOOK to listOf(btnLoginFacebook, btnLogoutFacebook, btnAdditionLoginFacebook)
    ).associate { (info, buttons) ->
        info.requestCode to ProviderLink(parentView, buttons[0], buttons[1], buttons[2], fragment, accountPresenter, info,
            { onAccountLinkListener.onAccountLinked(accountName) }) {
            // Because a start function is given, ProviderLink adds no result fragment, so results
            // arrive only through the host.
            onUserSelectionRequired.onUserSelectionRequired(it, info.requestCode)
        }
    }

    /**
     * getValue throws on a missing key, but both keys are always put into links above.
     */
    fun updateGoogleLogin() = links.getValue(ThirdPartyLoginInfo.GOOGLE.requestCode).presenter.updateUI()

    fun updateFbLogin() = links.getValue(ThirdPartyLoginInfo.FACEBOOK.requestCode).presenter.updateUI()

    override fun updateUI() {
        updateGoogleLogin()
        updateFbLogin()
    }

    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other providers' codes return here and leave accountName unchanged.
        val link = links[requestCode] ?: return
        accountName = data?.getStringExtra(SignInStandInActivity.EXTRA_ACCOUNT_NAME).orEmpty()
        link.presenter.handleOnActivityResult(resultCode, data)
    }
}
