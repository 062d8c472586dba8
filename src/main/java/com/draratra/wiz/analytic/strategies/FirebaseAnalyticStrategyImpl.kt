/*
 * Logs events to Firebase Analytics with each payload entry as a string parameter, and maps
 * setEnabled to Firebase's collection switch.
 */
package com.draratra.wiz.analytic.strategies

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.draratra.wiz.analytic.AnalyticEvents

class FirebaseAnalyticStrategyImpl(context: Context) : AnalyticStrategy {

    private val FILTER = listOf(AnalyticEvents.PAIRING_START,AnalyticEvents.PAIRING_END)
    private var mFirebaseAnalytics:FirebaseAnalytics? = FirebaseAnalytics.getInstance(context)
    override fun send(analyticEvents: AnalyticEvents, data: Map<String, String>) {
        // Pairing start and end are never logged here, but PAIRING2_LIGHT_METHOD_AP still is.
        if(FILTER.contains(analyticEvents)) return
        Bundle().also { bundle ->
            data.forEach { (key, value) ->
                bundle.putString(key, value)
            }
            mFirebaseAnalytics?.logEvent(analyticEvents.eventName, bundle)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Passing the flag on here is what stops or resumes Firebase collection.
        mFirebaseAnalytics?.setAnalyticsCollectionEnabled(enabled)
    }
}
