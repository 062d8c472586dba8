/*
 * A mutable row record filled field by field; any field left unset keeps its zero or null default.
 */
package com.draratra.wiz.front.activities.accessories

/**
 * A row of the accessories list: [itemType] 1 = room header, 2 = accessory, 3 = divider.
 */
class AccessoryListItem {
    var itemType: Int = 0
    var roomId: Int? = null
    var accessoryId: Int? = null
    var iconRes: Int = 0
    var itemName: String? = null
}
