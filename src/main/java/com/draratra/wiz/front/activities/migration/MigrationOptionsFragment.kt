/*
 * Builds the migration options screen that offers two routes: a third-party sign-in card and a
 * manual card. Each card's subtitle is assembled from three string resources, with only the middle
 * part bold. isConsideredSignIn then picks between two layouts. In the signed-in case it shows a
 * "signed in with" hint, one logout button per matching provider, and a next button to
 * MigrationDoneFragment. Otherwise it hides the linked-items container and the next button and
 * leaves the sign-in button leading to MigrationSignInFragment. The manual card always leads to
 * MigrationInstructionsFragment.
 */
package com.draratra.wiz.front.activities.migration

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.front.activities.BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.extensions.setGone
import kotlinx.android.synthetic.main.fragment_migration_options.*
import kotlin.jvm.JvmStatic

class MigrationOptionsFragment : ContentFragment() {

    companion object {
        @JvmStatic
        fun newInstance() =
            MigrationOptionsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.setTitle(R.string.Migration_V2_Title)
        return inflater.inflate(R.layout.fragment_migration_options, container, false)
    }

    /**
     * China builds count only Baidu or Weibo logins; other builds defer to
     * loggedInWithExternalAccount, so the same account can be treated differently per build.
     */
    private fun isConsideredSignIn() : Boolean {
        return if(Wiz.isChinaBuild()) {
            UserManager.getInstance().loggedInWithBaidu() || UserManager.getInstance().loggedInWithWeibo()
        } else {
            UserManager.getInstance().loggedInWithExternalAccount()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val signInOne = Wiz.getString(R.string.Migration_V2_Card_Third_Party_Subtitle_One)
        val signInTwo = Wiz.getString(R.string.Migration_V2_Card_Third_Party_Subtitle_Two)
        val signInThree = Wiz.getString(R.string.Migration_V2_Card_Third_Party_Subtitle_Three)
        val signInSpan = SpannableStringBuilder().append(signInOne)
        val signInBoldStyle = StyleSpan(Typeface.BOLD)
        var lengthBeforeSpan = signInSpan.length
        signInSpan.append(signInTwo)
        // The bold span covers only the middle part. For example, if part one has length 10 and
        // part two has length 5, the span covers indices 10 to 15. Because the end is exclusive,
        // the third part appended at 15 stays regular.
        signInSpan.setSpan(signInBoldStyle, lengthBeforeSpan, signInSpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        signInSpan.append(signInThree)
        tv_instruction_sign_in_subtitle.text = signInSpan

        val manualOne = Wiz.getString(R.string.Migration_V2_Card_Manual_Subtitle_One)
        val manualTwo = Wiz.getString(R.string.Migration_V2_Card_Manual_Subtitle_Two)
        val manualThree = Wiz.getString(R.string.Migration_V2_Card_Manual_Subtitle_Three)
        val manualSpan = SpannableStringBuilder().append(manualOne)
        val manualBoldStyle = StyleSpan(Typeface.BOLD)
        // The var is reused, so it must be reset to the manual builder's length before the second
        // bold span is computed.
        lengthBeforeSpan = manualSpan.length
        manualSpan.append(manualTwo)
        manualSpan.setSpan(manualBoldStyle, lengthBeforeSpan, manualSpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        manualSpan.append(manualThree)
        tv_instruction_manual_subtitle.text = manualSpan

        if(isConsideredSignIn()) {
            tv_instruction_sign_in_hint.text = Wiz.getString(R.string.Migration_V2_Card_Third_Party_Signed_In_With)

            val isChinaBuild = Wiz.isChinaBuild()
            // Each button is hidden unless its provider is logged in and the build type matches.
            // For example, a China build with Weibo gives !true || !true = false, so the button is
            // visible. Google on a China build is always gone.
            btnLogoutWeibo.setGone(!UserManager.getInstance().loggedInWithWeibo() || !isChinaBuild)
            btnLogoutBaidu.setGone(!UserManager.getInstance().loggedInWithBaidu() || !isChinaBuild)
            btnLogoutGoogle.setGone(!UserManager.getInstance().loggedInWithGoogle() || isChinaBuild)
            btnLogoutFacebook.setGone(!UserManager.getInstance().loggedInWithFB() || isChinaBuild)
            btnLogoutYandex.setGone(!UserManager.getInstance().loggedInWithYandex() || isChinaBuild)
            // WeChat's button is hidden in every case.
            btnLogoutWeChat.setGone(true)

            btnSignInNext.setOnClickListener { replaceContentFragment(MigrationDoneFragment.newInstance(false), null, true, SLIDE_HORIZONTAL, MigrationDoneFragment.TAG, 0) }
            btnSignIn.setGone(true)
            btnSignIn.setOnClickListener { replaceContentFragment(MigrationSignInFragment.newInstance(), null, false, SLIDE_HORIZONTAL, MigrationSignInFragment.TAG, 0) }
        } else {
            llLinkedItemContainer.setGone(true)

            tv_instruction_sign_in_hint.text = Wiz.getString(R.string.Migration_V2_Card_Third_Party_Not_Link_Hint)

            // With no linked account there is nothing to continue with, so only the sign-in button
            // remains.
            btnSignInNext.setGone(true)

            btnSignIn.setOnClickListener { replaceContentFragment(MigrationSignInFragment.newInstance(), null, false, SLIDE_HORIZONTAL, MigrationSignInFragment.TAG, 0) }
        }
        // Registered in both branches, so the manual route works whether or not the user is signed
        // in.
        btnManualStart.setOnClickListener { replaceContentFragment(MigrationInstructionsFragment.newInstance(), null, true, SLIDE_HORIZONTAL, MigrationInstructionsFragment.TAG, 0) }


        // The superclass hook runs only after all views and listeners above are set up.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_migration_options
    }
}
