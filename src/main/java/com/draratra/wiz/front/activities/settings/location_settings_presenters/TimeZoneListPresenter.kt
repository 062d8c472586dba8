/*
 * Keeps the full list of platform time zone ids, plus an adapter over a mutable copy that search
 * narrows. On success the back stack pops. On failure the error toast shows and the list stays.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.presenter.Presenter
import com.draratra.wiz.managers.HomeManager
import java.util.TimeZone

/**
 * Lists the time zones; a pick saves it as the current home's time zone and goes back.
 */
class TimeZoneListPresenter(private val lvTimeZones: ListView,
                            private val fragment: ContentFragment) : Presenter() {

    /**
     * Read once per presenter from java.util.TimeZone and never changed, so every search filters
     * the full set.
     */
    private val timeZoneIds = TimeZone.getAvailableIDs().toList()
    /**
     * ArrayAdapter's clear and addAll change the list it was given, so it gets its own mutable
     * copy.
     */
    private val adapter = ArrayAdapter(lvTimeZones.context, android.R.layout.simple_list_item_1, timeZoneIds.toMutableList())

    init {
        initViews(lvTimeZones)
        initDataBeforeEvents()
        initEvents()
    }

    override fun initViews(view: View?) {
        lvTimeZones.adapter = adapter
    }

    override fun initDataBeforeEvents() {}

    override fun initEvents() {
        // position refers to the currently filtered rows, so the id is read from the adapter;
        // after a search, row 0 is the first match, not the first zone overall.
        lvTimeZones.setOnItemClickListener { _, _, position, _ ->
            HomeManager.updateHome(HomeManager.currentHomeId, mapOf("timezone" to adapter.getItem(position)),
                                   homeCallback<HomeInDto>(fragment) {
                                       fragment.activity?.supportFragmentManager?.popBackStack()
                                   })
        }
    }

    fun search(searchValue: String) {
        adapter.clear()
        // Case-insensitive substring match on the trimmed text, so " lon " matches
        // "Europe/London". A blank search brings back every id, because every string contains the
        // empty string.
        adapter.addAll(timeZoneIds.filter { it.contains(searchValue.trim(), ignoreCase = true) })
    }
}
