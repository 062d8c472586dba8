/*
 * Links an external account on the current user, with name and token in the body, or unlinks it,
 * with the name in the path; both go through BaseRestAPI.call.
 */
package com.draratra.wiz.communication.webservicemgmt.api

import com.draratra.wiz.communication.dto.ExternalAccountLinkUserInDto

object ExternalAccountRestAPI : BaseRestAPI() {
    fun linkExternalAccount(name: String, token: String, cb: CallbackTaoAPI<ExternalAccountLinkUserInDto>) =
        call("POST", "users/me/external_accounts", mapOf("name" to name, "token" to token),
            ExternalAccountLinkUserInDto::class.java, cb)

    fun unlinkExternalAccount(name: String, cb: CallbackTaoAPI<ExternalAccountLinkUserInDto>) =
        call("DELETE", "users/me/external_accounts/$name", null, ExternalAccountLinkUserInDto::class.java, cb)
}
