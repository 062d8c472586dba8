// Hand-written accessors for the views of R.layout.fragment_migration_options, in place of the
// generated ones of the retired kotlin-android-extensions plugin.
package kotlinx.android.synthetic.main.fragment_migration_options

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.draratra.wiz.R

/**
 * Each accessor here finds its view afresh on every read, so a result held past the fragment's
 * view lifetime is stale, and requireView throws outside that lifetime.
 */
val Fragment.tv_instruction_sign_in_subtitle: TextView get() = requireView().findViewById(R.id.tv_instruction_sign_in_subtitle)
val Fragment.tv_instruction_manual_subtitle: TextView get() = requireView().findViewById(R.id.tv_instruction_manual_subtitle)
val Fragment.tv_instruction_sign_in_hint: TextView get() = requireView().findViewById(R.id.tv_instruction_sign_in_hint)
/**
 * One logout button per external account type, each typed only as View so any kind of widget fits.
 */
val Fragment.btnLogoutWeibo: View get() = requireView().findViewById(R.id.btnLogoutWeibo)
val Fragment.btnLogoutBaidu: View get() = requireView().findViewById(R.id.btnLogoutBaidu)
val Fragment.btnLogoutGoogle: View get() = requireView().findViewById(R.id.btnLogoutGoogle)
val Fragment.btnLogoutFacebook: View get() = requireView().findViewById(R.id.btnLogoutFacebook)
val Fragment.btnLogoutYandex: View get() = requireView().findViewById(R.id.btnLogoutYandex)
val Fragment.btnLogoutWeChat: View get() = requireView().findViewById(R.id.btnLogoutWeChat)
val Fragment.btnSignInNext: View get() = requireView().findViewById(R.id.btnSignInNext)
val Fragment.btnSignIn: View get() = requireView().findViewById(R.id.btnSignIn)
/**
 * Exposed as a plain View, so callers that need a container to add linked items must cast it
 * themselves.
 */
val Fragment.llLinkedItemContainer: View get() = requireView().findViewById(R.id.llLinkedItemContainer)
val Fragment.btnManualStart: View get() = requireView().findViewById(R.id.btnManualStart)
