/*
 * Compares accessory list items by lower-cased name, with null names ordered first.
 */
package com.draratra.wiz.front.activities.accessories

import kotlin.comparisons.compareValues

class AccessoryItemNameComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        // An argument that is not an AccessoryListItem makes this cast throw ClassCastException.
        val aName = (a as AccessoryListItem).itemName?.toLowerCase()
        val bName = (b as AccessoryListItem).itemName?.toLowerCase()

        return compareValues(aName, bName)
    }

}
