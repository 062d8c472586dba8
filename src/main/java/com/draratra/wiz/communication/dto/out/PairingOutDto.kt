package com.draratra.wiz.communication.dto.out

import com.google.gson.annotations.SerializedName

/** A pairing record sent to the server when pairing starts or ends. */
class PairingOutDto(
    @SerializedName("mac") var mac: String? = null,
    @SerializedName("home_id") var homeId: Int? = null,
    @SerializedName("status") var status: String? = null
)
