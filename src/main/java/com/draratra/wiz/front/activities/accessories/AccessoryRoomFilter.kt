/*
 * A predicate object usable wherever a (WizAccessoryEntity) -> Boolean is expected, e.g.
 * accessories.filter(AccessoryRoomFilter(room)), matching on room id only.
 */
package com.draratra.wiz.front.activities.accessories

import com.draratra.wiz.data.entities.WizAccessoryEntity
import com.draratra.wiz.data.entities.WizRoomEntity

/**
 * Keeps the accessories placed in [room].
 */
class AccessoryRoomFilter(private val room: WizRoomEntity) : (WizAccessoryEntity) -> Boolean {
    override fun invoke(accessory: WizAccessoryEntity): Boolean = accessory.roomId == room.id
}
