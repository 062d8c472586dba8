/*
 * Decides once, at construction, whether the members section is shown; it does not follow later
 * changes of the current home.
 */
package com.draratra.wiz.front.activities.members.presenters

import android.widget.LinearLayout
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.utils.extensions.setGone

/**
 * The members section shows only when there is a current home.
 */
class MemeberSectionPresenter(llMemberSectionContainer: LinearLayout?) {

    init {
        llMemberSectionContainer?.setGone(HomeManager.currentHome == null)
    }
}
