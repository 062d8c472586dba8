/*
 * Shows the migration code screen. The fragment inflates the layout, looks up its inputs, labels
 * and buttons, and hands them to MigrationCodePresenter. The code input, copy and countdown
 * behaviour live in the presenter. The fragment keeps only the presenter reference and cancels the
 * presenter's timer when it is destroyed.
 */
package com.draratra.wiz.front.activities.migration

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.draratra.wiz.R
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.customviews.customfont.TaoTextView
import com.draratra.wiz.front.customviews.customfont.WizRoundCornerButton

/**
 * The fragment if user select migration code in [MigrationOptionsFragment]
 */
class MigrationCodeFragment : ContentFragment() {
    private var migrationCodePresenter: MigrationCodePresenter? = null
    /**
     * Reports the layout to ContentFragment; onCreateView inflates this same layout itself.
     */
    override fun getLayoutResId(): Int {
        return R.layout.fragment_migration_code
    }

    /**
     * Uses the action bar menu that holds only a progress bar.
     */
    override fun getActionBarMenuResId(): Int {
        return R.menu.menu_progress_bar_only
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_migration_code, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // The null check builds the presenter once per fragment instance, so later onViewCreated
        // calls reuse the existing one.
        if (migrationCodePresenter == null) {
            // view is the root returned by onCreateView, the same object as v.
            view?.let { view ->
                val layoutInput = view.findViewById<ConstraintLayout>(R.id.layout_input)
                val layoutCopy = view.findViewById<ConstraintLayout>(R.id.layout_copy)
                val etCreateCode = view.findViewById<EditText>(R.id.et_create_code)
                val tvCreateError = view.findViewById<TextView>(R.id.tv_create_error)
                val etReenterCode = view.findViewById<EditText>(R.id.et_reenter_code)
                val tvReenterError = view.findViewById<TextView>(R.id.tv_reenter_error)
                val btnNext = view.findViewById<WizRoundCornerButton>(R.id.btn_next)
                val tvCopySubtitle = view.findViewById<TaoTextView>(R.id.tv_copy_subtitle)
                val tvCode = view.findViewById<TaoTextView>(R.id.tv_code)
                val ivCopy = view.findViewById<ImageView>(R.id.iv_copy)
                val tvCountDown = view.findViewById<TextView>(R.id.tv_count_down)
                val btnDone = view.findViewById<WizRoundCornerButton>(R.id.btn_done)
                val btnGenerate = view.findViewById<WizRoundCornerButton>(R.id.btn_generate)
                // Passes the timer field's value at this moment together with the fragment itself.
                migrationCodePresenter =
                    MigrationCodePresenter(
                        v, layoutInput, layoutCopy, etCreateCode, tvCreateError, etReenterCode, tvReenterError, btnNext,
                        tvCopySubtitle, tvCode, ivCopy, tvCountDown, btnDone, btnGenerate, timer, this
                    )
            }
        }
    }

    /**
     * Timer handed to the presenter at construction.
     */
    var timer: CountDownTimer? = null
    override fun onDestroy() {
        super.onDestroy()
        // Cancels the presenter's own timer rather than this field, so a running countdown stops
        // when the fragment is destroyed.
        migrationCodePresenter?.timer?.cancel()
    }
    companion object {
        val TAG = "MigrationCodeFragment"

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment [MigrationCodeFragment].
         */
        @JvmStatic
        fun newInstance() = MigrationCodeFragment()
    }
}
