/*
 * Gives each environment a display name, a short code and a base URL, and persists the selected
 * one by its enum name.
 */
package com.draratra.wiz.utils

import com.draratra.wiz.application.Wiz

/**
 * The cloud environments the developer options list; the chosen one is kept in the preferences.
 * Hosts are placeholders: runs and tests point the app at a server through the "api_base_url" setting.
 */
enum class Environment(val environment: String, val env: String, val url: String) {
    PRODUCTION("Production", "P", "https://api.example.com/"),
    STAGING("Staging", "S", "https://staging.api.example.com/"),
    DEVELOPMENT("Development", "D", "https://dev.api.example.com/");

    companion object {
        private const val PREF_ENVIRONMENT = "environment"

        var curEnvironment: Environment?
            get() = Wiz.sSharedPreferences.getString(PREF_ENVIRONMENT, null)
                ?.let { name -> values().find { it.name == name } } ?: PRODUCTION
            set(value) {
                // Setting null leaves no usable name, so the getter reads PRODUCTION again.
                Wiz.sSharedPreferences.edit().putString(PREF_ENVIRONMENT, value?.name).apply()
            }
    }
}
