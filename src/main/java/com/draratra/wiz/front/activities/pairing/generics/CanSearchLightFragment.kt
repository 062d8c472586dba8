/*
 * Gives pairing pages a search helper, built once when the fragment attaches, from the network
 * stored in PairingActivity and a weak reference to the host activity.
 */
package com.draratra.wiz.front.activities.pairing.generics

import android.content.Context
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.IBaseActivity
import com.draratra.wiz.front.activities.pairing.PairingActivity
import com.draratra.wiz.front.activities.pairing.generics.search_light.SearchLightHelperContract
import java.lang.ref.WeakReference

/**
 * A pairing page that searches lights for the network given earlier in [PairingActivity].
 */
abstract class CanSearchLightFragment : ContentFragment() {

    open var searchLightHelperInteractor: SearchLightHelperContract.Interactor? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val input = PairingActivity.blePairingInputData
        // Built only when none exists yet, pairing input was given and the host is an
        // IBaseActivity. Otherwise the field stays null and subclasses must cope with that. A
        // later attach keeps the first interactor.
        if (searchLightHelperInteractor == null && input != null && context is IBaseActivity) {
            searchLightHelperInteractor = SearchLightHelperContract.Interactor(input, WeakReference(context))
        }
    }
}
