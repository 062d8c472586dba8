/*
 * Shapes that Gson fills from server JSON. Every constructor parameter has a default, so a key
 * missing from the reply keeps its null or empty default.
 */
package com.draratra.wiz.communication.dto.`in`

import com.draratra.wiz.data.entities.WizAccessoryEntity
import com.draratra.wiz.data.entities.WizHomeEntity
import com.draratra.wiz.data.entities.WizHomeUserEntity
import com.draratra.wiz.data.entities.WizLightEntity
import com.draratra.wiz.data.entities.WizRoomEntity
import com.google.gson.annotations.SerializedName

/** One home with all it holds. */
class HomeInDto(
    @SerializedName("home") var home: WizHomeEntity? = null,
    @SerializedName("rooms") var rooms: List<WizRoomEntity> = emptyList(),
    @SerializedName("lights") var lights: List<WizLightEntity> = emptyList(),
    @SerializedName("accessories") var accessories: List<WizAccessoryEntity> = emptyList(),
    @SerializedName("users") var users: List<WizHomeUserEntity> = emptyList()
)

/**
 * BaseRestAPI uses message to choose between onFailure and onError. toString joins both fields,
 * giving "404: Not found", or "null: …" for a network failure built with no code.
 */
class ErrorInDto(
    @SerializedName("code") var code: Int? = null,
    @SerializedName("message") var message: String? = null
) {
    override fun toString() = "$code: $message"
}

/**
 * success defaults to false, so a reply without it reads as unsuccessful.
 */
class UpdateInDto<T>(
    @SerializedName("success") var success: Boolean = false,
    @SerializedName("data") var data: T? = null
)

/**
 * UserFactory copies only non-null fields, so null here means the stored value is left unchanged.
 */
class UserInDto(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("analytics_enabled") var analyticsEnabled: Boolean? = null,
    @SerializedName("auto_switch") var autoSwitch: Boolean? = null,
    @SerializedName("external_accounts") var externalAccounts: List<String>? = null,
    @SerializedName("access_token") var accessToken: String? = null
)

class InviteInDto(
    @SerializedName("code") var code: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("role_id") var roleId: Int? = null,
    /** Epoch ms. */
    @SerializedName("expires_at") var expiresAt: Long? = null
)
