/*
 * Drives the invite form. The constructor runs initViews, initDataBeforeEvents and initEvents in
 * that order: code, progress and date rows start hidden, the date label shows the default expiry,
 * and the listeners are attached. generate checks the name, locks the button while the request
 * runs, and sends name, role and, if the switch is on, the expiry time in milliseconds; the
 * reply's code fills the code row. The share icon sends that code as plain text through a chooser.
 */
package com.draratra.wiz.front.activities.members.C_member_invite.presenters

import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.draratra.wiz.R
import com.draratra.wiz.communication.dto.`in`.InviteInDto
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.activities.settings.location_settings_presenters.homeCallback
import com.draratra.wiz.front.presenter.Presenter
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.utils.extensions.setGone
import io.reactivex.functions.Consumer
import java.text.DateFormat
import java.util.Calendar

/**
 * Makes an invitation to the current home: name, role and an optional expiry date go to the
 * server, which answers with the code; the share icon hands the code to [startActivity].
 */
class GenerateInvitePresenter(llParent: View,
                              private val etName: EditText,
                              private val roleSpinner: Spinner,
                              private val btnGenerateInvite: TextView,
                              private val rlCode: RelativeLayout,
                              private val tvCode: TextView,
                              private val ivShareIcon: ImageView,
                              rlExpiring: RelativeLayout,
                              tvExpiringLabel: TextView,
                              private val switchExpiring: SwitchCompat,
                              private val rlExpiryDate: RelativeLayout,
                              tvExpiryDateLabel: TextView,
                              private val tvExpiryDate: TextView,
                              private val pbLoading: ProgressBar,
                              private val btnCancel: TextView,
                              tvDescription: TextView,
                              private val fragment: IContentFragment,
                              private val startActivity: Consumer<Intent>) : Presenter() {

    /**
     * Defaults to seven days after construction, e.g. built on the 3rd it expires on the 10th at
     * the same time of day; the date picker changes only the date part.
     */
    private val expiry: Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 7) }

    init {
        initViews(llParent)
        initDataBeforeEvents()
        initEvents()
    }

    override fun initViews(view: View?) {
        rlCode.setGone(true)
        pbLoading.setGone(true)
        rlExpiryDate.setGone(true)
    }

    override fun initDataBeforeEvents() {
        tvExpiryDate.text = DateFormat.getDateInstance().format(expiry.time)
    }

    override fun initEvents() {
        // Turning the switch off only hides the date row; expiry keeps its value but generate then
        // sends null.
        switchExpiring.setOnCheckedChangeListener { _, checked -> rlExpiryDate.setGone(!checked) }
        rlExpiryDate.setOnClickListener {
            DatePickerDialog(it.context, { _, year, month, day ->
                expiry.set(year, month, day)
                initDataBeforeEvents()
            }, expiry.get(Calendar.YEAR), expiry.get(Calendar.MONTH), expiry.get(Calendar.DAY_OF_MONTH)).show()
        }
        btnGenerateInvite.setOnClickListener { generate() }
        ivShareIcon.setOnClickListener {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, tvCode.text.toString())
            startActivity.accept(Intent.createChooser(send, null))
        }
        btnCancel.setOnClickListener { fragment.activity?.supportFragmentManager?.popBackStack() }
    }

    private fun generate() {
        val name = etName.text.toString().trim()
        // The name is trimmed first, so a name of only spaces is rejected with a toast and nothing
        // is sent.
        if (name.isEmpty()) {
            fragment.showToastMessage(R.string.Invite_Name_Empty)
            return
        }
        pbLoading.setGone(false)
        // Disabled to stop a second request while one is running; done is the only code here that
        // re-enables it.
        btnGenerateInvite.isEnabled = false
        val expiresAt = if (switchExpiring.isChecked) expiry.timeInMillis else null
        val done = {
            pbLoading.setGone(true)
            btnGenerateInvite.isEnabled = true
        }
        // The spinner position is read as a role id, and !! throws if no role has that id.
        HomeManager.createInvite(name, HomeUserRole.fromId(roleSpinner.selectedItemPosition)!!, expiresAt, homeCallback<InviteInDto>(fragment, done) {
            tvCode.text = it?.code
            // The code row shows only when the reply carried a code.
            rlCode.setGone(it?.code == null)
        })
    }
}
