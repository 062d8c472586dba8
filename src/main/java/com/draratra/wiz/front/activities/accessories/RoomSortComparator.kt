package com.draratra.wiz.front.activities.accessories

import com.draratra.wiz.data.entities.WizRoomEntity

/**
 * Rooms in their display order, then by name ignoring case.
 */
class RoomSortComparator : Comparator<WizRoomEntity> by compareBy<WizRoomEntity>({ it.displayOrder }, { it.name?.lowercase() })
