/*
 * Stores the server access token in the given preferences under one key, and moves a token kept
 * under the older key to that key.
 */
package com.draratra.wiz.managers

import android.content.SharedPreferences
import com.draratra.wiz.utils.constants.NetworkConstants

/** Keeps the server access token in the preferences. */
class TokenManager(private val prefs: SharedPreferences, web: NetworkConstants.WEB) {

    var accessToken: String?
        get() = prefs.getString(KEY, null)
        set(value) = prefs.edit().putString(KEY, value).apply()

    /**
     * Moves a token stored under the old key to the current one.
     *
     * @return `true` when a usable token is stored afterwards.
     */
    fun migrateAccessToken(userManager: UserManager): Boolean {
        prefs.getString(OLD_KEY, null)?.let {
            // Copies and then removes the old entry in one edit, so a later call finds nothing to
            // move; a token already stored under the new key is overwritten.
            prefs.edit().putString(KEY, it).remove(OLD_KEY).apply()
        }
        return !accessToken.isNullOrEmpty()
    }

    companion object {
        private const val KEY = "access_token"
        private const val OLD_KEY = "token"
    }
}
