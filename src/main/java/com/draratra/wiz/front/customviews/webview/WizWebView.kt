/*
 * A WebView that calls a listener whenever a scroll leaves the view's bottom edge at or past the
 * end of the content.
 */
package com.draratra.wiz.front.customviews.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class WizWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    interface OnBottomReachedListener {
        fun onBottomReached()
    }

    private var onBottomReachedListener: OnBottomReachedListener? = null

    fun setOnBottomReachedListener(listener: OnBottomReachedListener) {
        onBottomReachedListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // contentHeight is in CSS pixels, so it is scaled by density. For example, 1000 at density
        // 2 is 2000 px, which is reached when t + height ≥ 2000. The listener fires on every
        // scroll event at the end, not just once.
        if (t + height >= (contentHeight * resources.displayMetrics.density).toInt()) {
            onBottomReachedListener?.onBottomReached()
        }
    }
}
