/*
 * Collects a home name and creates the home on the server. The button is disabled while the
 * request runs; OpenHomeCallback then either opens the main screen, replacing the current
 * activity, or reports the error and re-enables the button through onFailed.
 */
package com.draratra.wiz.front.activities.myhomes.content_fragments

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.draratra.wiz.R
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.main.MainActivity
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.utils.Constants

/** Names a new home and creates it on the server; it becomes the current home and the main screen opens. */
class CreateNewHomeFragment : ContentFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_create_new_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val etName = view.findViewById<EditText>(R.id.et_home_name)
        view.findViewById<View>(R.id.btn_create).setOnClickListener { button ->
            val name = etName.text.toString().trim()
            if (name.isEmpty()) {
                showToastMessage(R.string.Onboarding_HomeName_Empty)
                return@setOnClickListener
            }
            // Blocks a second submit; only the failure path turns it back on, since success leaves
            // this screen.
            button.isEnabled = false
            HomeManager.createHome(name, OpenHomeCallback(this) { button.isEnabled = true })
        }
    }
}

/** Opens the main screen once a home is current; otherwise shows the server's message and calls [onFailed]. */
internal class OpenHomeCallback(private val fragment: ContentFragment, private val onFailed: () -> Unit = {}) : CommandCallback<HomeInDto>() {
    override fun onSuccess(dto: HomeInDto?) = MainActivity.open(fragment.activity)
    // No message comes with an error code, so the general error text is used.
    override fun onError(errorCode: Constants.WizStatusCode?) = failed(null)
    override fun onFailure(msg: String?) = failed(msg)

    private fun failed(msg: String?) {
        onFailed()
        // getString needs an attached fragment, so the toast is skipped if the page is gone;
        // onFailed still runs.
        if (fragment.isAdded) fragment.showToastMessage(msg ?: fragment.getString(R.string.General_Error))
    }
}
