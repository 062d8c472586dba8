/*
 * Shows the last migration step, with instructions for installing and signing in to the V2 app.
 * newInstance stores the manual flag in the arguments, and onCreate reads it back. onViewCreated
 * then chooses the step-four text from that flag and the step-two text from the build region.
 * Tapping the step-two card opens an app-store link or, on China builds, a web link.
 */
package com.draratra.wiz.front.activities.migration

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.customviews.customfont.WizContentTextView
import com.draratra.wiz.utils.constants.NetworkConstants

/**
 * The key shared by newInstance, which writes the flag, and onCreate, which reads it.
 */
private const val ARG_IS_MANUAL = "isManual"

/**
 * The last step of migration flow, with instructions for the Wiz V2 app.
 * @property isManual Boolean to check if it is manual or not
 */
class MigrationDoneFragment : ContentFragment() {

    /**
     * Stays null when no arguments were set, and null is treated like false when the text is
     * chosen.
     */
    private var isManual: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getBoolean returns false when the key is absent.
            isManual = it.getBoolean(ARG_IS_MANUAL)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_migration_done
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        activity?.setTitle(R.string.Migration_V2_Title)
        // The host activity's title is set before the layout is inflated.
        return inflater.inflate(R.layout.fragment_migration_done, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only China builds replace the step-two text; other builds keep the text from the layout.
        if(Wiz.isChinaBuild()){
            requireView().findViewById<WizContentTextView>(R.id.tv_instruction_step_2).text =
                Wiz.getString(R.string.Migration_V2_Instruction_Step_Two_CN)
        }

        // Only true selects the manual wording, so both false and null select the sign-in wording.
        requireView().findViewById<WizContentTextView>(R.id.tv_instruction_step_4).text = if(isManual == true){
            Wiz.getString(R.string.Migration_V2_Instruction_Step_Four_Manual)
        }else{
            Wiz.getString(R.string.Migration_V2_Instruction_Step_Four_Signin)
        }

        // Outside China builds a market: URI opens the store listing, and China builds open the
        // web link constant instead.
        requireView().findViewById<View>(R.id.cv_instruction_step_2).setOnClickListener {
            if (!Wiz.isChinaBuild()) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.wizconnected.wiz2")
                    )
                )
            }else{
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(NetworkConstants.WEB.URL_APP_V2_LINK)
                    )
                )
            }
        }

        // The base class is called after the instruction texts and the click handler are set up.
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        val TAG = "MigrationDoneFragment"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment MigrationDoneFragment.
         */
        @JvmStatic
        fun newInstance(isManual: Boolean) =
            MigrationDoneFragment().apply {
                // Storing the flag in arguments lets it survive fragment recreation, since
                // onCreate reads it from there.
                arguments = Bundle().apply {
                    putBoolean(ARG_IS_MANUAL, isManual)
                }
            }
    }
}
