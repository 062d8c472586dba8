/*
 * Lists the pairing types by their titles. A tap stores the chosen type in PairingActivity and
 * moves on to the Wi-Fi network page with a horizontal slide.
 */
package com.draratra.wiz.front.activities.pairing.pairing_type_list_fragment.view

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.draratra.wiz.R
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.pairing.PairingActivity
import com.draratra.wiz.front.activities.pairing.WifiNetworkFragment

class PairingTypeListFragment : ContentFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_pairing_type_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // values() returns the constants in declaration order, so the row at position n is
        // types[n]; for example, position 1 is RETROCONNECTOR.
        val types = PairingItemTypes.values()
        view.findViewById<ListView>(R.id.lvPairingTypes).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, types.map { getString(it.titleRes) })
            setOnItemClickListener { _, _, position, _ ->
                PairingActivity.currentPairingItemType = types[position]
                replaceContentFragment(WifiNetworkFragment(), null, true,
                    BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL, null, 0)
            }
        }
    }
}
