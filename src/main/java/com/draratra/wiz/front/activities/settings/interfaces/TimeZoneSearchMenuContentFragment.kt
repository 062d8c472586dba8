/*
 * Provides a time-zone search screen whose search field sits in the action bar and forwards every
 * query to a presenter. When the view is created, it chooses a toolbar: the host activity's
 * toolbar if the host is a SettingsActivity that has one, otherwise the toolbar embedded in this
 * fragment's layout. That toolbar becomes the support action bar, and the options menu is then
 * rebuilt so the search item attaches to it. Subclasses must assign timeZoneListPresenter, or
 * queries are ignored.
 */
package com.draratra.wiz.front.activities.settings.interfaces

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import androidx.annotation.MenuRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.draratra.wiz.R
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.settings.SettingsActivity
import com.draratra.wiz.front.activities.settings.location_settings_presenters.TimeZoneListPresenter

open class TimeZoneSearchMenuContentFragment : ContentFragment() {

    /**
     * Set by subclasses. While it is null, each query reaches no presenter because the calls use
     * the safe-call operator.
     */
    protected var timeZoneListPresenter: TimeZoneListPresenter? = null

    override fun onViewCreated(v: View,savedInstanceState: Bundle?) {
        // Enables this fragment's options-menu callbacks, so that onCreateOptionsMenu below runs
        // and wires the SearchView.
        setHasOptionsMenu(true)
        super.onViewCreated(v, savedInstanceState)

        val flTimezoneToolbar = v.findViewById<CardView>(R.id.flTimezoneSearchToolbar)
        val activity = (activity as AppCompatActivity)

        val activityToolbar: Toolbar? = activity.findViewById(R.id.toolbar)

        // Exactly one toolbar stays visible. Inside SettingsActivity with an R.id.toolbar, the
        // fragment's card toolbar is hidden. In any other host, the activity toolbar (if any) is
        // hidden and R.id.toolbarTimezone is used.
        val toolbar: Toolbar?
        if (activity is SettingsActivity && activityToolbar != null) {
            flTimezoneToolbar.visibility = View.GONE
            toolbar = activityToolbar
        } else {
            activityToolbar?.visibility = View.GONE
            flTimezoneToolbar.visibility = View.VISIBLE
            toolbar = v.findViewById(R.id.toolbarTimezone)
        }

        // The options menu is invalidated after the action bar is replaced so that the menu, and
        // with it the search view, is created again on the new toolbar.
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        activity.invalidateOptionsMenu()
    }

    override fun onDestroyView() {
        // The pages after this one show their titles again.
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayShowTitleEnabled(true)
        super.onDestroyView()
    }

    override fun getActionBarMenuResId():Int{
        return R.menu.menu_timezone
    }

    protected fun inflateMenu(@MenuRes menuRes:Int, activity:Activity, menu:Menu?,
                          inflater:MenuInflater?, searchManager:SearchManager,
                          queryTextListener: SearchView.OnQueryTextListener){
        // The menu must contain R.id.menu_search with a SearchView as its action view. The cast
        // fails otherwise, including when menu is null.
        val search = menu?.findItem(R.id.menu_search)?.actionView as SearchView
        search.setSearchableInfo(searchManager.getSearchableInfo(activity.componentName))
        search.setOnQueryTextListener(queryTextListener)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The activity is fetched before the let block, so this cast runs even if the let block
        // later does nothing.
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager

        // Get the SearchView and set the searchable configuration
        activity?.let {
            inflateMenu(R.menu.menu_timezone,it,menu,inflater,searchManager,
                object:SearchView.OnQueryTextListener {
                    // Submitting and typing both run the same search, so the list filters on each
                    // keystroke. Returning true marks the event as handled.
                    override fun onQueryTextSubmit(searchValue: String): Boolean {
                        timeZoneListPresenter?.search(searchValue)
                        return true
                    }

                    override fun onQueryTextChange(searchValue: String): Boolean {
                        timeZoneListPresenter?.search(searchValue)
                        return true
                    }
                })
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.timezone_list_fragment
    }
}
