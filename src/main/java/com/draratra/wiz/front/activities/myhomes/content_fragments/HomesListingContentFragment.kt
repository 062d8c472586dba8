/*
 * Builds a one-row-per-home list from a snapshot of HomeManager.homes taken when the view is
 * created. A row tap makes that home current, then picks the next screen from the fragment's
 * arguments.
 */
package com.draratra.wiz.front.activities.myhomes.content_fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.draratra.wiz.R
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.main.MainActivity
import com.draratra.wiz.managers.HomeManager

/**
 * The user's homes; a pick makes it the current home. In settings-only mode the list then goes
 * back to the settings, else the main screen opens.
 */
class HomesListingContentFragment : ContentFragment() {

    override fun getLayoutResId(): Int = R.layout.homes_listing_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once, so the adapter's rows and the index used in the click handler refer to the
        // same list even if the manager's list changes later.
        val homes = HomeManager.homes
        view.findViewById<ListView>(R.id.lvHomes).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, homes.map { it.name })
            setOnItemClickListener { _, _, position, _ ->
                HomeManager.setCurrentHome(homes[position].id!!)
                // A missing bundle or key reads as false, so only an explicit true pops back;
                // every other case opens the main screen.
                if (arguments?.getBoolean(PARAM_SETTING_ONLY_MODE) == true) {
                    activity?.supportFragmentManager?.popBackStack()
                } else {
                    MainActivity.open(activity)
                }
            }
        }
    }

    companion object {
        /**
         * Argument key; ChangeHomePresenter sets it to true when it opens this list from the
         * settings.
         */
        const val PARAM_SETTING_ONLY_MODE = "PARAM_SETTING_ONLY_MODE"
    }
}
