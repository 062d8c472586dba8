/*
 * Gson-mapped response with version thresholds: minimum OS and app versions, suggested app
 * version, and a migration_to_v2 value, each null when its JSON key is absent.
 */
package com.draratra.wiz.communication.dto.`in`

import com.google.gson.annotations.SerializedName

data class AndroidVersionInfo(
    @SerializedName("min_supported_os_version")
    var minimumOSVersion: Int? = null,
    @SerializedName("min_supported_version")
    var minimumAppVersion: Int? = null,
    @SerializedName("suggested_version")
    var suggestedAppVersion: Int? = null,
    @SerializedName("migration_to_v2")
    var migrationToV2 : Int? = null
)
