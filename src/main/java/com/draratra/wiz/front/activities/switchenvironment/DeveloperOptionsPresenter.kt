/*
 * Hides a developer dialog behind repeated taps. After enough taps on one view, a second view
 * appears. Tapping that view opens a dialog with two lists: one sets Environment.curEnvironment,
 * and the other stores the default alarm next action in shared preferences under
 * PREF_DEFAULT_NEXT_ACTION. Click subscriptions live in one CompositeDisposable, which onResume
 * rebuilds and onPause clears; onDestroy disposes it for good and dismisses any open dialog. The
 * constructor calls onResume itself.
 */
package com.draratra.wiz.front.activities.switchenvironment

import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.data.enums.types.AlarmNextAction
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.switchenvironment.adapters.ActionAdapter
import com.draratra.wiz.front.activities.switchenvironment.adapters.EnvironmentAdapter
import com.draratra.wiz.utils.Environment
import com.draratra.wiz.utils.extensions.disposedBy
import com.draratra.wiz.utils.extensions.subscribeWithErrorHandled
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable

/**
 * Developer options: [unlockView] tapped [TAPS_TO_UNLOCK] times shows [entryView], which opens a dialog to pick
 * the server environment and the default next action after an alarm.
 */
class DeveloperOptionsPresenter(private val view: View,
                                private val unlockView: View?,
                                private val entryView: View?,
                                private val fragment: ContentFragment,
                                private val inflater: LayoutInflater) {
    /**
     * clear() in onResume and onPause leaves the container usable; only dispose() in onDestroy
     * ends it.
     */
    private val subscriptions = CompositeDisposable()
    private var dialog: AlertDialog? = null

    init {
        onResume()
    }

    fun onResume() {
        // Old subscriptions are dropped first so that repeated resumes do not stack listeners. As
        // a result, the tap count restarts from zero on every resume.
        subscriptions.clear()
        // skip(6) then take(1): the seventh click reveals the entry view, and the stream then
        // completes, so further taps on unlockView do nothing until the next resume.
        unlockView?.let { RxView.clicks(it).skip(TAPS_TO_UNLOCK - 1L).take(1).subscribeWithErrorHandled { entryView?.visibility = View.VISIBLE }.disposedBy(subscriptions) }
        entryView?.let { RxView.clicks(it).subscribeWithErrorHandled { showDialog() }.disposedBy(subscriptions) }
    }

    fun onPause() = subscriptions.clear()

    fun onDestroy() {
        subscriptions.dispose()
        dialog?.dismiss()
    }

    private fun showDialog() {
        // A tap that arrives after the fragment is detached opens nothing.
        if (!fragment.isAdded) return
        val content = inflater.inflate(R.layout.dialog_developer_options, null)
        val environments = EnvironmentAdapter(view.context, Environment.values().toList())
        content.findViewById<ListView>(R.id.lvEnvironments).apply {
            adapter = environments
            setOnItemClickListener { _, _, position, _ ->
                Environment.curEnvironment = environments.getItem(position)
                environments.notifyDataSetChanged()
            }
        }
        val actions = ActionAdapter(view.context, AlarmNextAction.values().toList())
        content.findViewById<ListView>(R.id.lvActions).apply {
            adapter = actions
            setOnItemClickListener { _, _, position, _ ->
                Wiz.sSharedPreferences.edit().putString(PREF_DEFAULT_NEXT_ACTION, actions.getItem(position).name).apply()
            }
        }
        // Kept so that onDestroy can dismiss it. The OK button has no listener and only closes the
        // dialog.
        dialog = AlertDialog.Builder(view.context).setTitle(R.string.Developer_Options).setView(content)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    companion object {
        /**
         * The skip count in onResume is derived from this value minus one.
         */
        private const val TAPS_TO_UNLOCK = 7
        const val PREF_DEFAULT_NEXT_ACTION = "default_next_action"
    }
}
