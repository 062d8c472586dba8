/*
 * Fills the name and icon views once at construction from HomeManager.currentHome. Nothing listens
 * for later changes, so a new home shows only when a new presenter is built.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.draratra.wiz.data.enums.types.RoomTypeEnum
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.presenter.Presenter
import com.draratra.wiz.managers.HomeManager

/**
 * Shows the current home's name and icon at the top of the settings.
 */
class HomeNamePresenter(view: View,
                        fragment: IContentFragment,
                        private val tvHomeName: TextView?,
                        private val ivHomeIcon: ImageView?) : Presenter() {

    init {
        initViews(view)
        initDataBeforeEvents()
        initEvents()
    }

    override fun initViews(view: View?) {
        val home = HomeManager.currentHome
        tvHomeName?.text = home?.name
        // When fromId gives null, the image is left as it was; a null home name clears the text.
        RoomTypeEnum.fromId(home?.iconId)?.let { ivHomeIcon?.setImageResource(it.iconResId) }
    }

    override fun initDataBeforeEvents() {}

    override fun initEvents() {}
}
