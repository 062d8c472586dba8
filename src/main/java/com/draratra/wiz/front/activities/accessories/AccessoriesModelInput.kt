/*
 * Requests the model accepts; GetAllAccessoriesInHome names the home whose accessories are wanted.
 */
package com.draratra.wiz.front.activities.accessories

import com.draratra.wiz.data.entities.WizHomeEntity

sealed class AccessoriesModelInput {
    class GetAllAccessoriesInHome(val home: WizHomeEntity) : AccessoriesModelInput()
}
