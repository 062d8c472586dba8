/*
 * Adds fragment page swapping and screen starts, each with an optional slide, to the nav-drawer
 * base activity.
 */
package com.draratra.wiz.front.activities

import android.content.Intent
import android.os.Bundle
import com.draratra.wiz.R

open class BackMenuActivity : BaseActivityNavDrawer() {

    enum class PageTransitionAnimation {
        SLIDE_HORIZONTAL
    }

    fun replaceContentFragment(
        fragment: ContentFragment,
        bundle: Bundle?,
        addToBackStack: Boolean = false,
        animation: PageTransitionAnimation? = null,
        tag: String? = null,
        containerId: Int = 0
    ) {
        // A null bundle keeps any arguments the fragment already has.
        bundle?.let { fragment.arguments = it }
        val transaction = supportFragmentManager.beginTransaction()
        if (animation == PageTransitionAnimation.SLIDE_HORIZONTAL) {
            // The same pair serves entering, leaving and both back-stack pops.
            transaction.setCustomAnimations(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right
            )
        }
        // containerId 0 means the default content_frame.
        transaction.replace(if (containerId != 0) containerId else R.id.content_frame, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        // commit only schedules the swap; it is not yet applied when this returns.
        transaction.commit()
    }

    fun startActivityWithAnimation(intent: Intent, animation: PageTransitionAnimation) {
        startActivity(intent)
        if (animation == PageTransitionAnimation.SLIDE_HORIZONTAL) {
            // Must follow startActivity directly to apply to that transition.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        }
    }
}
