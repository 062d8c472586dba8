/*
 * Runs the tutorial animation as a set of independent, endlessly reversing ObjectAnimators built
 * by the loop helper below, which both controllers use. Each start cancels the previous set first.
 * Infinite animators keep running until cancelled, so stopAnimation must be called when the views
 * go away.
 */
package com.draratra.wiz.front.activities.pairing.start_wiz_click_tutorial_fragment.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.draratra.wiz.front.customviews.customfont.WizRoundCornerButton

/**
 * Loops the tutorial's hand press, the light's glow and the progress dots until [stopAnimation].
 */
class WizClickAnimationController {
    /**
     * Holds every running animator so stopAnimation can cancel them together; it is cleared after
     * each stop.
     */
    private val animators = mutableListOf<Animator>()

    fun startAnimation(
        llPairingProcess: LinearLayout, rlPairingProcessAnimation: RelativeLayout, tvNoLight: TextView,
        rlHand: RelativeLayout, ivHand: RelativeLayout, ivGlow: ImageView, ivGlowring: ImageView,
        ivSwitch: ImageView, tvStepNumber: TextView, ivDot1: ImageView, ivDot2: ImageView, ivDot3: ImageView,
        ivDot4: ImageView, ivDot5: ImageView, btnMyLightArePulsing: WizRoundCornerButton, tvMyLightNotPulsing: TextView
    ) {
        stopAnimation()
        animators.loop(ivHand, "translationY", 0f, 24f)
        animators.loop(ivSwitch, "alpha", 1f, 0.4f)
        animators.loop(ivGlow, "alpha", 0.2f, 1f)
        // The ring scales on both axes with the same range and timing, so it grows and shrinks
        // evenly.
        animators.loop(ivGlowring, "scaleX", 0.8f, 1.2f)
        animators.loop(ivGlowring, "scaleY", 0.8f, 1.2f)
        // Five dots with delays of 0, 200, 400, 600 and 800 ms, so they light up in sequence.
        listOf(ivDot1, ivDot2, ivDot3, ivDot4, ivDot5).forEachIndexed { i, dot -> animators.loop(dot, "alpha", 0.2f, 1f, i * 200L) }
    }

    fun stopAnimation() {
        animators.forEach { it.cancel() }
        animators.clear()
    }
}

/**
 * Creates, starts and records one animator. It runs 1000 ms from `from` to `to` and back, with no
 * end. ObjectAnimator resolves the property name on the view, so "alpha" calls setAlpha. The
 * caller stops it only through the list.
 */
internal fun MutableList<Animator>.loop(view: View, property: String, from: Float, to: Float, delay: Long = 0) {
    add(ObjectAnimator.ofFloat(view, property, from, to).apply {
        duration = 1000
        // startDelay applies once, before the first run and not before each repeat, so staggered
        // views keep the same offset.
        startDelay = delay
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
        start()
    })
}
