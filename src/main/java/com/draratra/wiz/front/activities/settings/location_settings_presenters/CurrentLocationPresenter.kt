package com.draratra.wiz.front.activities.settings.location_settings_presenters

/**
 * The settings screen declares a field of this type but never builds one; only its subscription
 * hooks are called (on that null field).
 */
class CurrentLocationPresenter {

    fun initSubscription() {}

    fun clearSubscription() {}
}
