/*
 * Shows the introductory step of manual migration and leads the user on to MigrationCodeFragment
 * when they tap the start button; the layout is inflated in onCreateView and the click listener is
 * attached in onViewCreated, once the synthetic view references exist.
 */
package com.draratra.wiz.front.activities.migration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.draratra.wiz.R
import com.draratra.wiz.front.activities.BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL
import com.draratra.wiz.front.activities.ContentFragment
import kotlinx.android.synthetic.main.fragment_migration_instructions.*
import kotlin.jvm.JvmStatic

class MigrationInstructionsFragment : ContentFragment() {

    companion object {

        val TAG = "MigrationInstructionsFragment"

        @JvmStatic
        fun newInstance() = MigrationInstructionsFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_migration_instructions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The same slide transition and the target's TAG are passed here, as elsewhere in this
        // flow.
        btn_Start.setOnClickListener { replaceContentFragment(MigrationCodeFragment.newInstance(), null, false, SLIDE_HORIZONTAL, MigrationCodeFragment.TAG, 0) }
    }

    override fun getLayoutResId(): Int {
        // Matches the layout inflated in onCreateView.
        return R.layout.fragment_migration_instructions
    }
}
