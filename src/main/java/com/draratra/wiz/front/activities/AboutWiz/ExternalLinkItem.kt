/*
 * A link row: the title shown and the URL opened when it is tapped.
 */
package com.draratra.wiz.front.activities.AboutWiz

class ExternalLinkItem(val title: String, val url: String)
