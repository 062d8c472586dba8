/*
 * Shows the auto-switch row only to users with two or more homes. The switch mirrors the user's
 * autoSwitch flag and sends each change to the server through UserManager. Listening starts in
 * initSubscription and ends in clearSubscription, not at construction.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.draratra.wiz.communication.dto.`in`.UserInDto
import com.draratra.wiz.data.entities.WizUserEntity
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.extensions.setGone

/**
 * The user's automatic switch between homes, which only matters with more than one home.
 */
class LocationAutoSwitchPresenter(private val view: View?,
                                  private val switch: SwitchCompat?,
                                  private val fragment: IContentFragment,
                                  private val user: WizUserEntity?) {

    fun decideShouldBeVisible(homesCount: Int) {
        // A count of 0 or 1 hides the row; 2 or more shows it.
        view?.setGone(homesCount < 2)
    }

    fun initSubscription() {
        switch?.setOnCheckedChangeListener(null)
        // Set with the listener detached, so filling in the stored value sends nothing. It reads
        // the user given at construction, and a missing user reads as off.
        switch?.isChecked = user?.autoSwitch ?: false
        // A failed update only shows the error toast; the switch keeps its new position.
        switch?.setOnCheckedChangeListener { _, checked ->
            UserManager.getInstance().updateUser(UserInDto().apply { autoSwitch = checked },
                                                 homeCallback<WizUserEntity>(fragment) {})
        }
    }

    fun clearSubscription() {
        // After this, moving the switch no longer reaches the server.
        switch?.setOnCheckedChangeListener(null)
    }
}
