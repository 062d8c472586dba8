/*
 * Gson-mapped rows for homes, rooms, accessories, home members and the user, with each JSON key
 * given by @SerializedName. Keys absent from the JSON leave the initial values below. Rooms pick
 * their icon through RoomTypeEnum and query AccessoryDao to tell whether they hold accessories.
 */
package com.draratra.wiz.data.entities

import com.draratra.wiz.R
import com.draratra.wiz.data.dao.AccessoryDao
import com.draratra.wiz.data.enums.types.RoomTypeEnum
import com.draratra.wiz.data.interfaces.HasTimeZone
import com.google.gson.annotations.SerializedName

class WizHomeEntity : HasTimeZone {
    @SerializedName("id") var id: Int? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("timezone") override var timezone: String? = null
    /** A [RoomTypeEnum] id. */
    @SerializedName("icon_id") var iconId: Int? = null
    @SerializedName("owner_id") var ownerId: Int? = null
    @SerializedName("power_outage") var powerOutage: Boolean = false
    @SerializedName("udp_security") var udpSecurity: Boolean = false
    @SerializedName("integrations") var integrations: List<String> = emptyList()
}

class WizRoomEntity {
    @SerializedName("id") var id: Int? = null
    @SerializedName("home_id") var homeId: Int? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("type_id") var typeId: Int? = null
    @SerializedName("display_order") var displayOrder: Int? = null

    /**
     * A missing or unknown typeId falls back to OTHER; for example, typeId 9 gives the room_other
     * icon.
     */
    val iconResId: Int
        get() = (RoomTypeEnum.fromId(typeId) ?: RoomTypeEnum.OTHER).iconResId

    /**
     * Reads the store on every call; a room without an id counts as having no accessories.
     */
    fun hasAccessory(): Boolean = id != null && AccessoryDao().getAllInRoom(id!!).isNotEmpty()
}

class WizAccessoryEntity {
    @SerializedName("id") var id: Int? = null
    @SerializedName("home_id") var homeId: Int? = null
    @SerializedName("room_id") var roomId: Int? = null
    @SerializedName("type_id") var typeId: Int? = null
    @SerializedName("name") var name: String? = null

    /**
     * The same icon for every accessory, whatever its typeId.
     */
    val iconResId: Int
        get() = R.drawable.accessory_remote

    companion object {
        const val ACCESSORY_TYPE_VIRTUAL = 0
    }
}

class WizHomeUserEntity {
    @SerializedName("id") var id: Int? = null
    @SerializedName("home_id") var homeId: Int? = null
    @SerializedName("user_id") var userId: Int? = null
    @SerializedName("name") var name: String? = null
    /** A HomeUserRole id. */
    @SerializedName("role_id") var roleId: Int? = null
}

class WizUserEntity {
    @SerializedName("id") var id: Int? = null
    @SerializedName("name") var name: String? = null
    /**
     * Stays true when the key is absent from the JSON.
     */
    @SerializedName("analytics_enabled") var isAnalyticsEnabled: Boolean = true
    @SerializedName("auto_switch") var autoSwitch: Boolean = false
    /** Linked account names: "google", "facebook", "yandex", "weibo", "baidu", "wechat", "qq". */
    @SerializedName("external_accounts") var externalAccounts: List<String> = emptyList()
}
