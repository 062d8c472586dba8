/*
 * Maps the current user's account operations to methods and paths under users through
 * BaseRestAPI.call. Replies parse as UserInDto, WizUserEntity, Boolean or MigrationV2InDto.
 */
package com.draratra.wiz.communication.webservicemgmt.api

import com.draratra.wiz.communication.dto.`in`.MigrationV2InDto
import com.draratra.wiz.communication.dto.`in`.UserInDto
import com.draratra.wiz.communication.dto.out.MigrationV2OutDto
import com.draratra.wiz.data.entities.WizUserEntity

object UserRestAPI : BaseRestAPI() {
    /**
     * The device id goes in the body as device_id.
     */
    fun createAnonymousUser(deviceId: String, callback: CallbackTaoAPI<UserInDto>) =
        call("POST", "users/anonymous", mapOf("device_id" to deviceId), UserInDto::class.java, callback)

    fun getCurrentUser(callback: CallbackTaoAPI<WizUserEntity>) =
        call("GET", "users/me", null, WizUserEntity::class.java, callback)

    fun updateCurrentUser(dto: UserInDto, callback: CallbackTaoAPI<WizUserEntity>) =
        call("PATCH", "users/me", dto, WizUserEntity::class.java, callback)

    /**
     * javaObjectType gives the boxed Boolean, which can hold the null Gson returns for an empty
     * body.
     */
    fun deleteCurrentUser(callback: CallbackTaoAPI<Boolean>) =
        call("DELETE", "users/me", null, Boolean::class.javaObjectType, callback)

    /** Sends the SHA-256 of the user's code; the server answers a migration code and its lifetime. */
    fun migrateV2Code(out: MigrationV2OutDto, callback: CallbackTaoAPI<MigrationV2InDto>) =
        call("POST", "users/me/migration_code", out, MigrationV2InDto::class.java, callback)
}
