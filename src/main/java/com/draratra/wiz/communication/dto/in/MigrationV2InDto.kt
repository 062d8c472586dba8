/*
 * Gson-mapped response carrying a migration code and its expires_in value, each null when absent.
 */
package com.draratra.wiz.communication.dto.`in`

import com.google.gson.annotations.SerializedName

class MigrationV2InDto {
    @SerializedName("migration_code")
    var migrationCode: String? = null

    @SerializedName("expires_in")
    var expiresIn: Int? = null
}
