/*
 * Builds a ProviderLink for QQ without a start function. The link's own result fragment therefore
 * starts the sign-in and receives its result, and a successful link triggers nothing more here.
 * updateUI refreshes the logout and login buttons through the link's presenter.
 */
package com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters

import android.view.View
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.settings.presenters.AccountPresenter
import com.draratra.wiz.front.customviews.customfont.TaoLoginLogoutButton

/** QQ sign-in buttons (China build); its sign-in result comes back to the presenter itself. */
class QQAccountLinkPresenter(parentView: View,
                             btnLogin: TaoLoginLogoutButton?,
                             btnLogout: TaoLoginLogoutButton?,
                             btnAdditionLogin: TaoLoginLogoutButton?,
                             fragment: ContentFragment,
                             accountPresenter: AccountPresenter?) : AccountLinkPresenter() {

    private val link = ProviderLink(parentView, btnLogin, btnLogout, btnAdditionLogin, fragment, accountPresenter,
        ThirdPartyLoginInfo.QQ, {})

    override fun updateUI() = link.presenter.updateUI()
}
