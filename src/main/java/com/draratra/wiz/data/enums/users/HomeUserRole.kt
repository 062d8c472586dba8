/*
 * Home member roles with fixed ids and display strings; the entry names are lowercase.
 */
package com.draratra.wiz.data.enums.users

import androidx.annotation.StringRes
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz

/** A member's role in a home; [id] is its position in the role spinner. */
enum class HomeUserRole(val id: Int, @StringRes val stringResId: Int) {
    owner(0, R.string.Role_Owner),
    admin(1, R.string.Role_Admin),
    guest(2, R.string.Role_Guest);

    companion object {
        /** The role names in id order. */
        @JvmStatic
        fun getUIList(): List<String> = values().sortedBy { it.id }.map { Wiz.getString(it.stringResId) }

        /**
         * Null for a null or unknown roleId.
         */
        fun fromId(id: Int?): HomeUserRole? = values().firstOrNull { it.id == id }
    }
}
