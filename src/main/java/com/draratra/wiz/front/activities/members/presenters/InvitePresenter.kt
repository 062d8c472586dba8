/*
 * Hooks the invite row's tap to listener.onClick; a null view simply gets no listener.
 */
package com.draratra.wiz.front.activities.members.presenters

import android.widget.TextView

/**
 * The "invite a member" row; a tap goes to [listener].
 */
class InvitePresenter(tvInvite: TextView?, tvDescription: TextView?, listener: IViewOnClickListener) {

    interface IViewOnClickListener {
        fun onClick()
    }

    init {
        tvInvite?.setOnClickListener { listener.onClick() }
    }
}
