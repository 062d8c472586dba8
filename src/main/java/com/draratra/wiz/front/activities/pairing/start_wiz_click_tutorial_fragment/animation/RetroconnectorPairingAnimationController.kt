/*
 * Starts looping property animations on the hand and three dots. Every animator it starts goes
 * into one list, so a single stop call cancels them all.
 */
package com.draratra.wiz.front.activities.pairing.start_wiz_click_tutorial_fragment.animation

import android.animation.Animator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.draratra.wiz.front.customviews.customfont.WizRoundCornerButton

/**
 * Loops the hand pressing the retroconnector's button and the progress dots until [stopAnimation].
 */
class RetroconnectorPairingAnimationController {
    private val animators = mutableListOf<Animator>()

    fun startButtonPairingAnimation(
        llPairingProcess: LinearLayout, rlPairingProcessAnimation: RelativeLayout, tvNoLight: TextView,
        rlHand: RelativeLayout, ivHand: RelativeLayout, ivDot1: ImageView, ivDot2: ImageView, ivDot3: ImageView,
        btnMyLightArePulsing: WizRoundCornerButton, tvMyLightNotPulsing: TextView
    ) {
        // Cancels any running loop first, so calling start twice does not leave two animators
        // driving the same views.
        stopAnimation()
        animators.loop(ivHand, "translationY", 0f, 24f)
        // Delays of 0, 300 and 600 ms make the dots light up one after another; after that each
        // loops on its own 1000 ms cycle.
        listOf(ivDot1, ivDot2, ivDot3).forEachIndexed { i, dot -> animators.loop(dot, "alpha", 0.2f, 1f, i * 300L) }
    }

    fun stopAnimation() {
        animators.forEach { it.cancel() }
        animators.clear()
    }
}
