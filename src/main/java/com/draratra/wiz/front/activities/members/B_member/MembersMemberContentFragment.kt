/*
 * Shows one member, found by the home-user id in its arguments, and offers removal. The remove
 * action appears only to the home's owner and never on the owner's own entry; after the server
 * confirms removal the page pops itself off the back stack.
 */
package com.draratra.wiz.front.activities.members.B_member

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.draratra.wiz.R
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.data.dao.HomeUserDao
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.settings.location_settings_presenters.homeCallback
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.extensions.setGone

/**
 * One member of the current home: name and role; the owner can remove them from the home.
 */
class MembersMemberContentFragment : ContentFragment() {

    override fun getLayoutResId(): Int = R.layout.members_member_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws without arguments; an unknown id leaves the page unfilled.
        val user = HomeUserDao().getById(requireArguments().getInt(PARAM_HOME_USER_ID)) ?: return
        view.findViewById<TextView>(R.id.tvMemberName).text = user.name
        view.findViewById<TextView>(R.id.tvMemberRole).text = HomeUserRole.fromId(user.roleId)?.let { getString(it.stringResId) }
        view.findViewById<View>(R.id.tvRemoveMember).apply {
            // Hidden unless the viewer is owner and the member is not owner.
            setGone(UserManager.getInstance().homeUserRole != HomeUserRole.owner || user.roleId == HomeUserRole.owner.id)
            setOnClickListener {
                HomeManager.removeHomeUser(user.id!!, homeCallback<HomeInDto>(this@MembersMemberContentFragment) {
                    // Popping returns to the previous page once the member is gone.
                    activity?.supportFragmentManager?.popBackStack()
                })
            }
        }
    }

    companion object {
        const val PARAM_HOME_USER_ID = "PARAM_HOME_USER_ID"
    }
}
