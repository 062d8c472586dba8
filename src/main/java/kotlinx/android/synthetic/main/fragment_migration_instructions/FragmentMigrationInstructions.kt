// Hand-written accessor for the view of R.layout.fragment_migration_instructions, in place of the
// generated one of the retired kotlin-android-extensions plugin.
package kotlinx.android.synthetic.main.fragment_migration_instructions

import android.view.View
import androidx.fragment.app.Fragment
import com.draratra.wiz.R

/**
 * Looked up again on every access; requireView throws when the fragment has no view, as before
 * onCreateView or after onDestroyView.
 */
val Fragment.btn_Start: View get() = requireView().findViewById(R.id.btn_Start)
