/*
 * Request body that Gson serializes with a single secret field, null by default.
 */
package com.draratra.wiz.communication.dto.out

import com.google.gson.annotations.SerializedName

class MigrationV2OutDto(
        @SerializedName("secret")
        var secret: String? = null
)
