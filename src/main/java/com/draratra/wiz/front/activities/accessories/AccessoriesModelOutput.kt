/*
 * Results the model emits; OnAccessoriesUpdated carries the full list of rows to show.
 */
package com.draratra.wiz.front.activities.accessories

sealed class AccessoriesModelOutput {
    class OnAccessoriesUpdated(val items: List<AccessoryListItem>) : AccessoriesModelOutput()
}
