/*
 * Wraps a text label in an inner container that is added to this layout; setText changes only that
 * label.
 */
package com.draratra.wiz.front.customviews.customfont

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * A sign-in or sign-out row: [rlContainer] holds the label.
 */
class TaoLoginLogoutButton(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private val tvLabel = TextView(context)

    /**
     * Built at construction: the label goes into this container, and the container becomes this
     * layout's child.
     */
    val rlContainer: RelativeLayout? = RelativeLayout(context).also {
        it.addView(tvLabel)
        addView(it)
    }

    fun setText(text: String) {
        tvLabel.text = text
    }
}
