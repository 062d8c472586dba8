/*
 * Wires one sign-in provider's buttons to a ThirdPartyAccountLinkPresenter. The presenter gets
 * only the logout button. The login and additional login buttons are handled here: they are
 * labelled with the provider's name and hidden while the user has that provider's external
 * account. Clicks on either login button start the sign-in intent, either through the given start
 * function or from a headless SignInResultFragment added to the content fragment. That fragment's
 * onActivityResult forwards the result to the presenter. clear() stops the click stream and
 * detaches the relay.
 */
package com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.settings.presenters.AccountPresenter
import com.draratra.wiz.front.customviews.customfont.TaoLoginLogoutButton
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.extensions.setGone
import com.draratra.wiz.utils.extensions.subscribeWithErrorHandled
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The link flow of one provider whose sign-in its presenter starts itself (Google, Facebook, WeChat, QQ):
 * [presenter] shows the logout button and links the result; the login buttons start the sign-in with
 * [start], or without one through a [SignInResultFragment], since the host does not route these results.
 */
internal class ProviderLink(parentView: View, btnLogin: TaoLoginLogoutButton?, btnLogout: TaoLoginLogoutButton?,
                            btnAdditionLogin: TaoLoginLogoutButton?, fragment: ContentFragment,
                            accountPresenter: AccountPresenter?, info: ThirdPartyLoginInfo,
                            onLinked: () -> Unit, start: ((Intent) -> Unit)? = null) {
    /**
     * Null buttons are dropped, so a screen with only one login button works, and labels and
     * visibility only touch views that exist.
     */
    private val logins = listOfNotNull(btnLogin, btnAdditionLogin)

    val presenter = ThirdPartyAccountLinkPresenter(parentView, null, btnLogout, null, fragment, accountPresenter, info,
        object : ThirdPartyAccountLinkPresenter.OnAccountLinkListener {
            override fun onAccountLinked() = onLinked()
        },
        onUIUpdate = {
            val linked = UserManager.getInstance().loggedInWithSpecificExternalAccount(info.externalAccountEntityName)
            logins.forEach { it.setGone(linked) }
        })

    /**
     * Null when a start function is given; the results then go through the host, and no fragment
     * is added.
     */
    private val relay = if (start != null) null else SignInResultFragment().also {
        it.onResult = presenter::handleOnActivityResult
        // The tag includes the enum name, for example sign_in_QQ, so two providers on one screen
        // add fragments with distinct tags.
        fragment.childFragmentManager.beginTransaction().add(it, "sign_in_" + info.name).commit()
    }

    /**
     * Both login buttons feed one stream. throttleFirst keeps only the first click in each 300 ms
     * window, so a double tap starts one sign-in.
     */
    private val clicks: Disposable = Observable.merge(logins.map { RxView.clicks(it) })
        .throttleFirst(300L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWithErrorHandled {
            if (fragment.isAdded) {
                val intent = info.signInIntent(fragment.requireContext())
                // Starting from the relay fragment makes its onActivityResult receive the result
                // for this request code.
                if (start != null) start(intent) else relay?.startActivityForResult(intent, info.requestCode)
            }
        }

    init {
        logins.forEach { it.setText(Wiz.getString(R.string.Account_SectionSignInWith, info.displayName)) }
    }

    fun clear() {
        clicks.dispose()
        // With the callback detached, a late result reaches no presenter; the relay fragment
        // itself stays added.
        relay?.onResult = null
    }
}

/** Receives the sign-in result of a [ProviderLink] without a start of its own. */
class SignInResultFragment : Fragment() {
    /**
     * Takes the result code and data but not the request code, because each relay fragment serves
     * one provider.
     */
    internal var onResult: ((Int, Intent?) -> Unit)? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onResult?.invoke(resultCode, data)
    }
}
