/*
 * Maps room type ids, as held in a room's typeId and a home's iconId, to their drawables.
 */
package com.draratra.wiz.data.enums.types

import androidx.annotation.DrawableRes
import com.draratra.wiz.R

/** The kinds of room (and home icon), each with its icon. */
enum class RoomTypeEnum(val id: Int, @DrawableRes val iconResId: Int) {
    LIVING_ROOM(0, R.drawable.room_living_room),
    BEDROOM(1, R.drawable.room_bedroom),
    KITCHEN(2, R.drawable.room_kitchen),
    BATHROOM(3, R.drawable.room_bathroom),
    OFFICE(4, R.drawable.room_office),
    OTHER(5, R.drawable.room_other);

    companion object {
        /**
         * Null for a null or unknown id; WizRoomEntity.iconResId falls back to OTHER in that case.
         */
        fun fromId(id: Int?): RoomTypeEnum? = values().firstOrNull { it.id == id }
    }
}
