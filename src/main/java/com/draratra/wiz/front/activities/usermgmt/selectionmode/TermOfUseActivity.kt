/*
 * Shows the terms of use in a web view and stores the user's answer in shared preferences.
 * Wiz.isChinaBuild picks the layout: that build hides skip and adds a deny button that closes the
 * whole task, while the other build offers skip. Skip, back and a missing connection record
 * non-agreement, and acknowledge records agreement. Every such exit goes through
 * saveViewedTermOfUse, which persists the version and flag, returns RESULT_OK and finishes. The
 * companion keeps those values in memory, and needShowTerms compares them with
 * latestTermOfUseVersion.
 */
package com.draratra.wiz.front.activities.usermgmt.selectionmode

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.front.activities.AboutWiz.AboutWizListPresenter
import com.draratra.wiz.front.customviews.webview.WizWebView
import com.draratra.wiz.utils.extensions.setInvisible
import com.draratra.wiz.utils.log.logCrashlyticsException
import com.draratra.wiz.utils.network.Network

class TermOfUseActivity : AppCompatActivity() {
    private var wvTermsOfUse: WizWebView? = null
    private var btnAcknowledge: Button? = null
    private var btnSkip: ImageButton? = null
    private var btnDeny: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If inflating or binding fails, the error is logged and the activity closes as not
        // agreed, so no broken screen is left open.
        try {
            if (Wiz.isChinaBuild()) {
                setContentView(R.layout.fragment_term_of_use_cn)
                btnSkip = findViewById(R.id.btn_skip)
                btnSkip?.setInvisible(true)

                btnDeny = findViewById(R.id.btn_deny)
                btnDeny?.setOnClickListener { finishAffinity() }
            } else {
                setContentView(R.layout.fragment_term_of_use)
                btnSkip = findViewById(R.id.btn_skip)
            }
        } catch (e: Exception) {
            logCrashlyticsException(e)
            saveViewedTermOfUse(false)
        }

        btnAcknowledge = findViewById(R.id.btn_acknowledge)
        wvTermsOfUse = findViewById(R.id.wv_ToU)
        wvTermsOfUse?.settings?.setAppCacheEnabled(true)
        wvTermsOfUse?.loadUrl(AboutWizListPresenter.WIZ_TERM_OF_USE)
        // The acknowledge button is only enabled once the terms were scrolled to the end
        wvTermsOfUse?.setOnBottomReachedListener(object : WizWebView.OnBottomReachedListener {
            override fun onBottomReached() {
                btnAcknowledge?.isEnabled = true
            }
        })
        // Skip and acknowledge both call setUpHelpShift after saving; they differ only in the
        // agreed flag.
        btnSkip?.setOnClickListener {
            saveViewedTermOfUse(false)
            Wiz.application.setUpHelpShift()
        }
        btnAcknowledge?.setOnClickListener {
            saveViewedTermOfUse(true)
            Wiz.application.setUpHelpShift()
        }
        // Without internet the terms cannot load, so the screen closes as not agreed, and
        // needShowTerms will return true again next time.
        if (!Network.hasInternetConnection(applicationContext))
            saveViewedTermOfUse(false)
    }

    /**
     * In the China build Back acts like deny and closes the whole task; otherwise it counts as
     * skipping.
     */
    override fun onBackPressed() {
        if (Wiz.isChinaBuild())
            finishAffinity()
        else {
            saveViewedTermOfUse(false)
            Wiz.application.setUpHelpShift()
        }
    }

    /**
     * With latest 3 and current 2, agreeing stores version 3 and flag true; declining stores flag
     * false and leaves the version at 2.
     */
    private fun saveViewedTermOfUse(agreed: Boolean) {
        termOfUseAcknowledge = agreed
        if (agreed) {
            currentTermOfUseVersion = latestTermOfUseVersion
        }
        Wiz.sSharedPreferences.edit().putInt("last_term_of_use_version", currentTermOfUseVersion).apply()
        Wiz.sSharedPreferences.edit().putBoolean("last_term_of_use_acknowledge", termOfUseAcknowledge).apply()
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Not persisted; it is 0 at each process start, and only an agreement copies it into
         * currentTermOfUseVersion.
         */
        var latestTermOfUseVersion: Int = 0

        /**
         * Read from preferences once, when the companion is first initialized; later saves update
         * both this field and the stored value.
         */
        var currentTermOfUseVersion = Wiz.sSharedPreferences.getInt("last_term_of_use_version", 0)
        var termOfUseAcknowledge = Wiz.sSharedPreferences.getBoolean("last_term_of_use_acknowledge", false)

        private val termUpdated: Boolean
            get() {
                return latestTermOfUseVersion > currentTermOfUseVersion
            }

        /**
         * Example: with flag true, stored version 3 and latest 4, termUpdated is true, so the
         * terms are shown again.
         */
        fun needShowTerms(): Boolean {
            return (!termOfUseAcknowledge) || (termUpdated)
        }
    }
}
