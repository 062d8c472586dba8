/*
 * Shows or hides the delete row by the current user's role, and rechecks whenever the current home
 * changes while subscribed. A click opens a two-button confirmation. Only the confirm button calls
 * HomeManager.deleteHome. buttonAction runs only after the server reports success; a failure shows
 * the general error toast.
 */
package com.draratra.wiz.front.activities.settings.location_settings_presenters

import android.content.DialogInterface
import android.widget.LinearLayout
import android.widget.TextView
import com.draratra.wiz.R
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.data.entities.WizHomeEntity
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.extensions.setGone
import io.reactivex.disposables.Disposable

/**
 * Deletes the home, for its owner only: after a confirmation the server deletes it, then
 * [buttonAction] runs.
 */
class DeleteLocationPresenter(private val parentFragment: IContentFragment,
                              private val btnDeleteHome: LinearLayout,
                              private val tvDeleteHome: TextView,
                              private val home: WizHomeEntity,
                              private val buttonAction: () -> Unit) {

    /**
     * Set by initSubscription and disposed by clearSubscription; callers pair the two calls.
     */
    private var subscription: Disposable? = null

    init {
        // Applied once at construction, so the row is correct before any subscription exists.
        updateUI()
        btnDeleteHome.setOnClickListener {
            parentFragment.show2BtnMessageDialog(R.string.Settings_Delete_Home, R.string.Settings_Delete_Home_Confirm,
                                                 R.string.Settings_Delete, R.string.General_Cancel,
                                                 { dialog: DialogInterface, _: Int ->
                                                     dialog.dismiss()
                                                     // Deletes the home given at construction, not the
                                                     // current one, so a later change of current home
                                                     // does not change what gets deleted.
                                                     HomeManager.deleteHome(home.id!!, homeCallback<HomeInDto>(parentFragment) { buttonAction() })
                                                 },
                                                 { dialog: DialogInterface, _: Int -> dialog.dismiss() })
        }
    }

    fun updateUI() {
        // Hidden for every role other than owner, including a null role.
        btnDeleteHome.setGone(UserManager.getInstance().homeUserRole != HomeUserRole.owner)
    }

    fun initSubscription() {
        // Every emitted home reruns the role check; the emitted value itself is not used.
        subscription = subscribeCurrentHome { updateUI() }
    }

    fun clearSubscription() {
        subscription?.dispose()
    }
}
