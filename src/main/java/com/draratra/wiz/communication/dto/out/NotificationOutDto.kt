/*
 * JSON request body built in one of two ways: the no-argument constructor fills locale, platform,
 * app version and OS version, while the status constructor sets only status and leaves the other
 * fields null.
 */
package com.draratra.wiz.communication.dto.out

import android.os.Build

import com.google.gson.annotations.SerializedName
import com.draratra.wiz.BuildConfig
import com.draratra.wiz.communication.webservicemgmt.authentication.utils.AuthenticationLegacy

class NotificationOutDto {

    @SerializedName("locale")
    var locale: String? = null

    @SerializedName("app_platform")
    var appPlatform: String? = null

    @SerializedName("app_version")
    var appVersion: String? = null

    @SerializedName("os_version")
    var osVersion: String? = null

    @SerializedName("status")
    var status: Int? = null

    constructor() {
        // Hyphens become underscores, so en-US is sent as en_US.
        locale = AuthenticationLegacy.getApplicationLocale().replace("-","_")
        appPlatform = "android"
        appVersion = BuildConfig.VERSION_NAME
        // Sends the SDK API level, not the release name.
        osVersion = Build.VERSION.SDK_INT.toString()
    }

    constructor(status: Int) {
        this.status = status
    }
}
