/*
 * Fills the invitations section of the members page. The constructor sets up the RecyclerView,
 * hides the whole section for anonymous accounts, and otherwise fetches the home's invites once;
 * the answer goes to show, which builds a fresh adapter over that list and switches between the
 * list and the empty-state text.
 */
package com.draratra.wiz.front.activities.members.A_members.presenters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draratra.wiz.communication.dto.`in`.InviteInDto
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.activities.settings.location_settings_presenters.homeCallback
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.extensions.setGone

/**
 * The current home's pending invitations (name, role, code), or tvNoPendingInvitations. An
 * anonymous user cannot invite, so the section stays hidden for them.
 */
class InviteListPresenter(private val rvInvites: RecyclerView?,
                          private val tvNoPendingInvitations: TextView?,
                          private val inflater: LayoutInflater,
                          inviteLayoutManager: LinearLayoutManager,
                          parentFragment: IContentFragment,
                          llInvitationContainer: LinearLayout?) {

    init {
        rvInvites?.layoutManager = inviteLayoutManager
        val anonymous = UserManager.getInstance().isAnonymousAccount
        // setGone(true) hides the container, so anonymous users neither see the section nor
        // trigger a fetch.
        llInvitationContainer?.setGone(anonymous)
        if (!anonymous) {
            // A null answer is treated as no invites, so the empty-state text appears.
            HomeManager.fetchInvites(homeCallback<List<InviteInDto>>(parentFragment) { show(it.orEmpty()) })
        }
    }

    private fun show(invites: List<InviteInDto>) {
        // Exactly one of the two views is visible: the list when there is at least one invite, the
        // label otherwise.
        rvInvites?.setGone(invites.isEmpty())
        tvNoPendingInvitations?.setGone(invites.isNotEmpty())
        // A new adapter replaces any earlier one, so each call shows only the list it was given.
        rvInvites?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = invites.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val invite = invites[position]
                val role = HomeUserRole.fromId(invite.roleId)?.let { holder.itemView.context.getString(it.stringResId) }
                (holder.itemView as TextView).text = "${invite.name} ($role) ${invite.code}"
            }
        }
    }
}
