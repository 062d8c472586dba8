/*
 * Builds a ProviderLink for WeChat without a start function, so the link's own result fragment
 * starts the sign-in and receives the result. A successful link is forwarded to the listener
 * passed in. updateUI refreshes the buttons through the link's presenter. clearSubscription stops
 * click handling and detaches the result callback; call it when the view goes away.
 */
package com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters

import android.view.View
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.settings.presenters.AccountPresenter
import com.draratra.wiz.front.customviews.customfont.TaoLoginLogoutButton

/** WeChat sign-in buttons (China build); its sign-in result comes back to the presenter itself. */
class WeChatAccountLinkPresenter(parentView: View,
                                 btnLogin: TaoLoginLogoutButton?,
                                 btnLogout: TaoLoginLogoutButton?,
                                 btnAdditionLogin: TaoLoginLogoutButton?,
                                 fragment: ContentFragment,
                                 accountPresenter: AccountPresenter?,
                                 onAccountLinkListener: OnAccountLinkListener) : AccountLinkPresenter() {

    interface OnAccountLinkListener {
        fun onAccountLinked()
    }

    private val link = ProviderLink(parentView, btnLogin, btnLogout, btnAdditionLogin, fragment, accountPresenter,
        ThirdPartyLoginInfo.WECHAT, onAccountLinkListener::onAccountLinked)

    override fun updateUI() = link.presenter.updateUI()

    fun clearSubscription() = link.clear()
}
