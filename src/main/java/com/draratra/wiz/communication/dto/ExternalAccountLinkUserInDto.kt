package com.draratra.wiz.communication.dto

import com.draratra.wiz.communication.dto.`in`.UserInDto
import com.google.gson.annotations.SerializedName

/** The server's answer to linking or unlinking an external account: the user after the change. */
class ExternalAccountLinkUserInDto(@SerializedName("user") var user: UserInDto? = null)
