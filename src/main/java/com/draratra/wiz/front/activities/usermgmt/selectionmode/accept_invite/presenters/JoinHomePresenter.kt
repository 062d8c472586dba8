/*
 * When the Join button is tapped, asks for an invitation code in a dialog. It passes the trimmed
 * code to HomeManager.joinHome, which saves the joined home and makes it current. OpenHomeCallback
 * receives the outcome. The constructor runs the Presenter hooks in order, and only initEvents
 * does anything.
 */
package com.draratra.wiz.front.activities.usermgmt.selectionmode.accept_invite.presenters

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.draratra.wiz.R
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.myhomes.content_fragments.OpenHomeCallback
import com.draratra.wiz.front.presenter.Presenter
import com.draratra.wiz.managers.HomeManager

/** The Join button: asks for an invitation code and joins that home, which becomes current. */
class JoinHomePresenter(view: View, private val btnJoin: TextView, private val fragment: ContentFragment) : Presenter() {

    init {
        initViews(view)
        initDataBeforeEvents()
        initEvents()
    }

    override fun initViews(view: View) {}

    override fun initDataBeforeEvents() {}

    override fun initEvents() {
        btnJoin.setOnClickListener {
            // A new field is created on every tap, so each dialog starts empty.
            val etCode = EditText(fragment.requireContext()).apply { setHint(R.string.Onboarding_InviteCode) }
            AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.Onboarding_JoinAHome)
                .setView(etCode)
                .setPositiveButton(R.string.Onboarding_Join) { _, _ ->
                    HomeManager.joinHome(etCode.text.toString().trim(), OpenHomeCallback(fragment))
                }
                .setNegativeButton(R.string.General_Cancel, null)
                .show()
        }
    }
}
