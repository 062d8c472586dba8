package com.draratra.wiz.communication.ble

import com.google.gson.annotations.SerializedName

/**
 * The Wi-Fi network a light is told to join; written to the light as JSON.
 */
class BlePairingInputData(
    @SerializedName("ssid") val ssid: String,
    @SerializedName("password") val password: String
)
