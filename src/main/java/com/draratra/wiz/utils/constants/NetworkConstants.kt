/*
 * Groups network constants; WEB resolves the REST base URL from the preferences on every read.
 */
package com.draratra.wiz.utils.constants

import com.draratra.wiz.application.Wiz
import com.draratra.wiz.utils.Environment

object NetworkConstants {
    object WEB {
        /** The REST API base URL: the "api_base_url" setting, else the current environment's. */
        val apiBaseUrl: String
            get() = Wiz.sSharedPreferences.getString("api_base_url", null)
                ?: (Environment.curEnvironment ?: Environment.PRODUCTION).url

        const val URL_APP_V2_LINK = "https://www.example.com/app-v2"
    }
}
