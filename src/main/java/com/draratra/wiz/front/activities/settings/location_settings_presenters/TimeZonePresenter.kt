/*
 * Shows a home's time zone in a settings row and opens the time zone list when the row is tapped.
 * The constructor runs the three Presenter hooks in order. initViews hides the header, divider and
 * row when no home was passed, and fills the value from that home. initEvents wires the tap. To
 * keep the value in step with the current home, the host calls initSubscription, and it calls
 * clearSubscription to stop. Until then, the text comes only from the home given to the
 * constructor.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.draratra.wiz.data.interfaces.HasTimeZone
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.activities.settings.content_fragments.TimeZoneListContentFragment
import com.draratra.wiz.front.customviews.customfont.TaoSettingsHeaderTextView
import com.draratra.wiz.front.presenter.Presenter
import com.draratra.wiz.utils.extensions.setGone
import io.reactivex.disposables.Disposable

/**
 * The home's time zone; a tap opens the time zone list.
 */
class TimeZonePresenter<T : HasTimeZone>(private val header: TaoSettingsHeaderTextView,
                                         private val headerDivider: View,
                                         private val timeZoneBaseContainer: RelativeLayout,
                                         private val tvTimeZoneValue: TextView,
                                         private val home: HasTimeZone?,
                                         private val fragment: IContentFragment) : Presenter() {

    /**
     * Held only so that clearSubscription can dispose it; it is null until initSubscription runs.
     */
    private var subscription: Disposable? = null

    init {
        initViews(null)
        initDataBeforeEvents()
        initEvents()
    }

    override fun initViews(view: View?) {
        // All three views take the same flag from home == null, so the header, divider and row are
        // shown or gone together.
        listOf(header, headerDivider, timeZoneBaseContainer).forEach { it.setGone(home == null) }
        tvTimeZoneValue.text = home?.timezone
    }

    override fun initDataBeforeEvents() {}

    override fun initEvents() {
        timeZoneBaseContainer.setOnClickListener {
            // Opens the list with a horizontal slide and passes it no arguments (null).
            fragment.replaceContentFragment(TimeZoneListContentFragment::class.java, null, true,
                                            BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL)
        }
    }

    fun initSubscription() {
        // Every emission overwrites the text set in initViews with the time zone of the current
        // home.
        subscription = subscribeCurrentHome { tvTimeZoneValue.text = it.timezone }
    }

    fun clearSubscription() {
        subscription?.dispose()
    }
}
