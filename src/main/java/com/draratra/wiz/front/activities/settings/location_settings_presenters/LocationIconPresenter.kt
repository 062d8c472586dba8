/*
 * Shows the icon of the home given at construction, then the icon of each current-home update
 * while subscribed. A tap opens a list of all room types, and the pick is sent as the home's icon
 * id. The image changes only when the update comes back through the current-home stream, not from
 * the tap itself.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.data.entities.WizHomeEntity
import com.draratra.wiz.data.enums.types.RoomTypeEnum
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.presenter.Presenter
import com.draratra.wiz.managers.HomeManager
import io.reactivex.disposables.Disposable

/**
 * The home's icon; a tap offers the icons to pick one, saved on the server.
 */
class LocationIconPresenter(private val ivLocationIcon: ImageView?,
                            private val rlIcon: RelativeLayout?,
                            private val home: WizHomeEntity,
                            private val parent: ContentFragment) : Presenter() {

    /**
     * Set by initSubscription and disposed by clearSubscription; callers pair the two calls.
     */
    private var subscription: Disposable? = null

    init {
        // The presenter already holds its views, so initViews is called with null.
        initViews(null)
        initDataBeforeEvents()
        initEvents()
    }

    override fun initViews(view: View?) = show(home)

    override fun initDataBeforeEvents() {}

    override fun initEvents() {
        rlIcon?.setOnClickListener {
            // Dialog rows are the enum constant names in declaration order, so the picked index
            // maps straight to icons; the third row sends icons[2].id. A home without an id
            // returns before any request is made.
            val icons = RoomTypeEnum.values()
            AlertDialog.Builder(parent.requireContext())
                .setItems(icons.map { it.name }.toTypedArray()) { _, which ->
                    HomeManager.updateHome(home.id ?: return@setItems, mapOf("icon_id" to icons[which].id),
                                           homeCallback<HomeInDto>(parent) {})
                }
                .show()
        }
    }

    private fun show(home: WizHomeEntity) {
        // Only an id that fromId resolves changes the image; otherwise the previous image stays.
        RoomTypeEnum.fromId(home.iconId)?.let { ivLocationIcon?.setImageResource(it.iconResId) }
    }

    fun initSubscription() {
        // Shows whichever home is current when the stream emits, which may differ from the home
        // given at construction.
        subscription = subscribeCurrentHome { show(it) }
    }

    fun clearSubscription() {
        subscription?.dispose()
    }
}
