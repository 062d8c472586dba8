/*
 * Reuses the login page for the migration flow and only changes what happens once an account is
 * linked.
 */
package com.draratra.wiz.front.activities.migration

import com.draratra.wiz.front.activities.BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL
import com.draratra.wiz.front.activities.usermgmt.selectionmode.user.LoginContentFragment

/**
 * Sign-in path of the migration: the sign-in page of this build's providers; once an account is
 * linked the done screen follows.
 */
class MigrationSignInFragment : LoginContentFragment() {

    override fun onAccountLinked() {
        // Pushes the done page, adding it to the back stack under MigrationDoneFragment.TAG.
        replaceContentFragment(MigrationDoneFragment.newInstance(false), null, true, SLIDE_HORIZONTAL, MigrationDoneFragment.TAG, 0)
    }

    companion object {
        const val TAG = "MigrationSignInFragment"

        @JvmStatic
        fun newInstance() = MigrationSignInFragment()
    }
}
