/*
 * Chains three asynchronous steps on the receiver string: a Yes/No dialog, the unlink request,
 * then a reload of the current user. [action] runs only when all three succeed, and every error or
 * failure in the two network steps ends in the same toast. No only closes the dialog.
 */
package com.draratra.wiz.communication.webservicemgmt.authentication.utils

import com.draratra.wiz.R
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.ExternalAccountLinkUserInDto
import com.draratra.wiz.communication.dto.`in`.ErrorInDto
import com.draratra.wiz.communication.webservicemgmt.api.BaseRestAPI
import com.draratra.wiz.communication.webservicemgmt.api.ExternalAccountRestAPI
import com.draratra.wiz.data.entities.WizUserEntity
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.Constants

/**
 * Unlinks the external account this grant type names, once the user confirms; the user is refreshed
 * from the server before [action] runs. A failure shows an error toast.
 */
fun String.askConfirmationAndUnlink(fragment: ContentFragment, homeManager: HomeManager, action: () -> Unit) {
    // One shared handler for every error and failure callback below, so each failure path shows
    // the same generic message.
    val fail = { fragment.showToastMessage(R.string.General_Error) }
    fragment.show2BtnMessageDialog(R.string.Account_LogOut, R.string.Account_ConfirmLogout, R.string.General_Yes, R.string.General_No, { dialog, _ ->
        dialog.dismiss()
        // this is still the receiver string here, because the dialog's click handler is a lambda,
        // which does not rebind this.
        ExternalAccountRestAPI.unlinkExternalAccount(this, object : BaseRestAPI.CallbackTaoAPI<ExternalAccountLinkUserInDto>() {
            override fun onSuccess(obj: ExternalAccountLinkUserInDto?) {
                // The reply body obj is not used; success only triggers the user reload, and the
                // loaded user is dropped before action runs.
                UserManager.getInstance().getCurrentUser(object : CommandCallback<WizUserEntity>() {
                    override fun onSuccess(user: WizUserEntity?) = action()
                    override fun onError(errorCode: Constants.WizStatusCode?) = fail()
                    override fun onFailure(msg: String?) = fail()
                })
            }
            override fun onError(errorCode: Int) = fail()
            override fun onFailure(errorInDto: ErrorInDto?) = fail()
        })
    }, { dialog, _ -> dialog.dismiss() })
}
