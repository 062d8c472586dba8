/*
 * An AppCompatButton subclass that adds nothing and can be inflated from XML through its context
 * and attributes constructor.
 */
package com.draratra.wiz.front.customviews.customfont

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class WizRoundCornerButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs)
