/*
 * Has the same initSubscription and clearSubscription pair as the other presenters, so callers can
 * treat it the same way.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

/**
 * Built with the other settings presenters; the settings layout has no current-location row, so
 * its subscription hooks have nothing to start or end.
 */
class CurrentLocationPresenter {

    fun initSubscription() {}

    fun clearSubscription() {}
}
