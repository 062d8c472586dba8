/*
 * Turns a tapped list position into a browser intent for that row's url.
 */
package com.draratra.wiz.front.activities.AboutWiz

import android.content.Intent
import android.net.Uri

/**
 * A tapped row opens its link in the browser.
 */
class AboutWizItemClickListener(private val items: List<ExternalLinkItem>,
                                private val presenter: AboutWizListPresenter) {
    fun onItemClick(position: Int) {
        // Started from the presenter's fragment; position must be a valid index into items.
        presenter.fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(items[position].url)))
    }
}
