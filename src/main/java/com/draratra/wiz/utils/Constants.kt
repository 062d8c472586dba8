/*
 * Holds the app's status codes; UserManager reports any server error code as SERVER_ERROR.
 */
package com.draratra.wiz.utils

object Constants {
    enum class WizStatusCode {
        TIMEOUT,
        SERVER_ERROR
    }
}
