/*
 * Drives the section that links the user to one external account provider. It labels the login and
 * logout buttons with the provider's display name and shows either the logout button or the login
 * buttons, depending on whether the current user is linked to that account. When the login
 * activity returns, handleOnActivityResult sends the oauth_token to the link API and then reloads
 * the current user through CurrentUserCallback. fetchAllHomes, when called, reports success,
 * notifies the listener and refreshes the buttons. Failures at any of these steps end in
 * showErrorAndDismiss.
 */
package com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.`in`.ErrorInDto
import com.draratra.wiz.communication.dto.ExternalAccountLinkUserInDto
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.communication.webservicemgmt.api.BaseRestAPI
import com.draratra.wiz.communication.webservicemgmt.api.ExternalAccountRestAPI
import com.draratra.wiz.communication.webservicemgmt.authentication.utils.askConfirmationAndUnlink
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.settings.presenters.AccountPresenter
import com.draratra.wiz.front.customviews.customfont.TaoLoginLogoutButton
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.Constants
import com.draratra.wiz.utils.extensions.setGone
import com.draratra.wiz.utils.extensions.subscribeWithErrorHandled
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class ThirdPartyAccountLinkPresenter(private val parentView: View,
                                     private val btn_login: TaoLoginLogoutButton?,
                                     private val btn_logout: TaoLoginLogoutButton?,
                                     private val btn_addition_login: TaoLoginLogoutButton?,
                                     val fragment: ContentFragment,
                                     private val accountPresenter: AccountPresenter?,
                                     val thirdPartyLoginInfo: ThirdPartyLoginInfo,
                                     private val onAccountLinkListener: ThirdPartyAccountLinkPresenter.OnAccountLinkListener,
                                     private val onUIUpdate: (() -> Unit)? = null,
                                     private val allowLogout: Boolean = true)
    : AccountLinkPresenter() {

    /**
     * Invoked only from fetchAllHomes' success path, after the success dialog is shown and before
     * the buttons are refreshed.
     */
    interface OnAccountLinkListener {
        fun onAccountLinked()
    }

    private var skipBtn: TextView? = null
    private var progressIndicator: ProgressBar? = null
    private var loginPresenter: ThirdPartyLoginPresenter? = null

    /**
     * Order matters: initViews labels the buttons and runs updateUI before initEvents attaches
     * click handling.
     */
    init {
        initViews(parentView)
        initDataBeforeEvents()
        initEvents()
    }

    override fun initDataBeforeEvents() {
    }

    override fun initViews(view: View) {
        // The same display name fills all three labels; the two login buttons share the sign-in
        // text.
        btn_login?.setText(Wiz.getString(R.string.Account_SectionSignInWith, thirdPartyLoginInfo.displayName))
        btn_logout?.setText(Wiz.getString(R.string.Account_SectionSignedInWith, thirdPartyLoginInfo.displayName))
        btn_addition_login?.setText(Wiz.getString(R.string.Account_SectionSignInWith, thirdPartyLoginInfo.displayName))
        // Both lookups go through the fragment's view, so either is null if the view is absent;
        // later uses tolerate that.
        skipBtn = fragment.view?.findViewById(R.id.skip_button)
        progressIndicator = fragment.view?.findViewById(R.id.pb_updateHomes)

        updateUI()
    }

    override fun initEvents() {
        // throttleFirst passes only the first click in each 300 ms window. A quick double tap
        // therefore reaches LogInClickHandler once. Each login button gets its own subscription.
        val subscribeToLoginClicks: (view: TaoLoginLogoutButton) -> Disposable = {
            view ->RxView.clicks(view)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWithErrorHandled(LogInClickHandler(this))
        }
        btn_login?.let {
            subscribeToLoginClicks(it)
        }
        btn_addition_login?.let {
            subscribeToLoginClicks(it)
        }

        // When allowLogout is false, the logout button is still shown for linked users but gets no
        // click listener.
        if (allowLogout)
            btn_logout?.setOnClickListener { thirdPartyLoginInfo.grantType.askConfirmationAndUnlink(fragment,
                HomeManager, UnlinkCompletedAction(this)) }
    }

    /**
     * Toggles the enabled state of each button's container rather than its visibility. True
     * disables all three, which blocks repeat taps while a request is running.
     */
    internal fun showLoadingUI(showIt: Boolean) {
        btn_login?.rlContainer?.isEnabled = !showIt
        btn_addition_login?.rlContainer?.isEnabled = !showIt
        btn_logout?.rlContainer?.isEnabled = !showIt
    }

    override fun updateUI() {
        // For example, if the user is linked to this provider, only logout is visible; otherwise
        // both login buttons are visible and logout is gone.
        val showLogout = UserManager.getInstance().loggedInWithSpecificExternalAccount(thirdPartyLoginInfo.externalAccountEntityName)
        btn_logout?.setGone(!showLogout)
        btn_login?.setGone(showLogout)
        btn_addition_login?.setGone(showLogout)
        accountPresenter?.updateUI()

        // Runs last, so the callback sees the final button visibility and the refreshed account
        // presenter.
        onUIUpdate?.invoke()
    }

    fun handleOnActivityResult(resultCode: Int, data: Intent?) {
        // Buttons are disabled before the result is checked. Every path below, except a missing
        // token, re-enables them.
        showLoadingUI(true)
        if (resultCode == Activity.RESULT_OK) {
            // A missing intent or a missing token leaves the method here with no API call made.
            val token = data?.getStringExtra("oauth_token") ?: return
            ExternalAccountRestAPI.linkExternalAccount(thirdPartyLoginInfo.externalAccountEntityName, token, object: BaseRestAPI.CallbackTaoAPI<ExternalAccountLinkUserInDto>() {
                override fun onSuccess(obj: ExternalAccountLinkUserInDto?) {
                    // Posts to the main looper so the current-user fetch starts on the main
                    // thread, whatever thread the API callback runs on.
                    Handler(Looper.getMainLooper()).post {
                        UserManager.getInstance().getCurrentUser(CurrentUserCallback(this@ThirdPartyAccountLinkPresenter) )
                    }
                }
                // The numeric error code is shown to the user as its plain text.
                override fun onError(errorCode: Int) { showErrorAndDismiss(errorCode.toString())
                }
                override fun onFailure(errorInDto: ErrorInDto?) {
                    showErrorAndDismiss(errorInDto.toString())
                }
            })
        }
        else {
            // A non-OK result, such as a cancelled login, restores the buttons and hides the
            // progress indicator.
            showLoadingUI(false)
            hideProgressIndicator()
        }
    }

    fun fetchAllHomes() {
        HomeManager.fetchAllHomes(object : CommandCallback<HomeInDto>() {
            // On success, the order is: success dialog, then listener, then button refresh.
            override fun onSuccess(responseDto: HomeInDto?) {
                showSuccessAndDismiss()
                onAccountLinkListener.onAccountLinked()
                updateUI()
            }
            override fun onError(errorCode: Constants.WizStatusCode?) { fail() }
            override fun onFailure(msg: String?) { fail() }
            // Both failure callbacks show the same generic fetch-failed message.
            fun fail() { showErrorAndDismiss(Wiz.getString(R.string.MyHomes_Fetch_Failed_Message)) }
        })
    }

    private fun hideProgressIndicator() {
        skipBtn?.isEnabled = true
        // INVISIBLE hides the indicator but keeps its layout space, unlike the setGone used for
        // the buttons.
        progressIndicator?.visibility = View.INVISIBLE
    }

    fun showErrorAndDismiss(errorMsg: String) {
        hideProgressIndicator()
        showLoadingUI(false)

        // The single button only dismisses the dialog; the presenter's state is not changed
        // further.
        fragment.show1BtnMessageDialog(Wiz.getString(R.string.General_Error), errorMsg) { dialog, _ ->
            dialog.dismiss()
        }
    }

    /**
     * Unlike the error path, this re-enables the buttons but leaves the skip button and progress
     * indicator as they are.
     */
    fun showSuccessAndDismiss() {
        showLoadingUI(false)

        fragment.show1BtnMessageDialog(
                Wiz.application.getString(R.string.Account_Linking_Success_Title, thirdPartyLoginInfo.displayName),
                Wiz.application.getString(R.string.Account_Linking_Success_Msg, thirdPartyLoginInfo.displayName)) { dialog, _ ->
            dialog.dismiss()
        }
    }
}
