/*
 * Lets the user rename the current home in place by swapping a display row and an edit field. The
 * edit field's Done action trims the text and sends it through HomeManager.updateHome. onResume
 * resets to display mode and wires the listeners; the other hooks do nothing. Every redraw reads
 * the name from HomeManager.currentHome, so after a save the row shows what the store holds, not
 * the typed text.
 */
package com.draratra.wiz.front.activities.settings.location_settings_view

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.draratra.wiz.R
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.settings.location_settings_presenters.homeCallback
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.utils.extensions.setGone

/**
 * The home's name: a tap on it opens the editor, Done saves the new name on the server. An empty
 * name is refused.
 */
class LocationNameViewImpl(private val llName: LinearLayout?,
                           private val etName: EditText?,
                           private val tvName: TextView?,
                           private val rlNameDisplay: RelativeLayout?,
                           private val view: View,
                           private val fragment: ContentFragment,
                           private val homeManager: HomeManager) : LocationNameContract.LocationNameView {

    override fun onResume() {
        // Returns to display mode on every resume and discards unsaved typing, because showEditor
        // reloads both fields from the store.
        showEditor(false)
        rlNameDisplay?.setOnClickListener { showEditor(true) }
        etName?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) save()
            // Returns true for every action, so the keyboard's other actions are consumed as well
            // and do nothing.
            true
        }
    }

    private fun showEditor(editing: Boolean) {
        tvName?.text = homeManager.currentHome?.name
        // The editor is seeded from the display text, so editing starts from the stored name.
        etName?.setText(tvName?.text)
        rlNameDisplay?.setGone(editing)
        etName?.setGone(!editing)
    }

    private fun save() {
        // Null views and whitespace-only input both become an empty string; for example, "  "
        // becomes "" and is refused below.
        val name = etName?.text?.toString()?.trim().orEmpty()
        if (name.isEmpty()) {
            fragment.showToastMessage(R.string.Settings_Name_Empty)
            return
        }
        // Only the name field is sent. The block given to homeCallback hides the keyboard and
        // redraws both fields from the stored home.
        homeManager.updateHome(homeManager.currentHomeId, mapOf("name" to name), homeCallback<HomeInDto>(fragment) {
            fragment.dismissKeyboard()
            showEditor(false)
        })
    }

    override fun onPause() {}

    override fun onDestroy() {}
}
