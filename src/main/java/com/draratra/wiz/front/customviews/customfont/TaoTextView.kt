/*
 * An AppCompatTextView subclass that adds nothing and can be inflated from XML with attributes.
 */
package com.draratra.wiz.front.customviews.customfont

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TaoTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
