/*
 * Sets the text once, at construction; it is not refreshed afterwards.
 */
package com.draratra.wiz.front.activities.main.presenter

import android.widget.TextView
import com.draratra.wiz.utils.getAppVersionString

/** Shows the app's version. */
class VersionPresenter(tvVersion: TextView) {
    init {
        tvVersion.text = getAppVersionString()
    }
}
