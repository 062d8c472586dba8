/*
 * The pairing types the first page lists, in declaration order, each with its title string
 * resource.
 */
package com.draratra.wiz.front.activities.pairing.pairing_type_list_fragment.view

import androidx.annotation.StringRes
import com.draratra.wiz.R

enum class PairingItemTypes(@StringRes val titleRes: Int) {
    LIGHT(R.string.Pairing_Type_Light),
    RETROCONNECTOR(R.string.Pairing_Type_Retroconnector)
}
