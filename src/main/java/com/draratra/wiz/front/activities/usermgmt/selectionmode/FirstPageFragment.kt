/*
 * Builds the first onboarding screen, which offers to create a home, join one or sign in, and also
 * shows a version label and a developer options panel. onCreateView wires the controls:
 * create-home and sign-in clicks are throttled and swap in another content fragment with a
 * horizontal slide, while join-home handling is handed to JoinHomePresenter. It also sends a UDP
 * lamp discovery and restyles the join button on the main thread depending on whether the
 * discovery succeeds. onResume hides sign-in once a Google, Facebook or OAuth login exists, and
 * the lifecycle methods forward resume, pause and destroy to the developer options presenter.
 */
package com.draratra.wiz.front.activities.usermgmt.selectionmode

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.jakewharton.rxbinding2.view.RxView
import com.draratra.wiz.R
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.comcontrollers.actions.LightActionControllerImpl
import com.draratra.wiz.communication.connectivity.NetworkUtils
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.main.MainActivity
import com.draratra.wiz.front.activities.main.presenter.VersionPresenter
import com.draratra.wiz.front.activities.myhomes.content_fragments.CreateNewHomeFragment
import com.draratra.wiz.front.activities.switchenvironment.DeveloperOptionsPresenter
import com.draratra.wiz.front.activities.usermgmt.selectionmode.accept_invite.presenters.JoinHomePresenter
import com.draratra.wiz.front.activities.usermgmt.selectionmode.user.LoginContentFragment
import com.draratra.wiz.front.customviews.customfont.TaoTextView
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.Constants

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class FirstPageFragment : ContentFragment() {

    /**
     * Created once per fragment instance, so every sign-in click hands the same
     * LoginContentFragment object to replaceContentFragment.
     */
    private val loginContentFragment = LoginContentFragment()
    internal var btnJoinHome: Button? = null
    private var btnNewHome: Button? = null
    private var developerOptionsPresenter: DeveloperOptionsPresenter? = null
    private var infiniteProgressDialog: ProgressDialog? = null
    private var toolbar: Toolbar? = null
    private var tvSignIn: TextView? = null


    override fun getLayoutResId(): Int = R.layout.fragment_first_page

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        dismissKeyboard()
        // Indeterminate, so it shows a spinner rather than a percentage; onPause dismisses it so
        // it does not stay up after the screen is left.
        infiniteProgressDialog = ProgressDialog(activity).apply { isIndeterminate = true }

        // super.onCreateView may return null; then no views are bound, the fields stay null and
        // every later ?. call on them does nothing.
        if (view != null) {
            btnNewHome = view.findViewById(R.id.btnNewHome)
            tvSignIn = view.findViewById(R.id.tvSignIn)
            btnJoinHome = view.findViewById(R.id.btnJoinHome)
            toolbar = view.findViewById(R.id.toolbar)

            // The presenter gets the root view, the button and this fragment, and is not kept in a
            // field here.
            btnJoinHome?.let { JoinHomePresenter(view, it, this) }
            // throttleFirst lets the first click through and drops others for 300 ms, so a double
            // tap pushes one fragment, not two.
            btnNewHome?.let { createNewHomeButton ->
                RxView.clicks(createNewHomeButton)
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        replaceContentFragment(CreateNewHomeFragment::class.java,
                                null, true, BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL)

                    }, { error -> error.printStackTrace() })
            }
            tvSignIn?.let { signInButton ->
                RxView.clicks(signInButton)
                    .throttleFirst(300,TimeUnit.MILLISECONDS)
                    .subscribe({
                        this.replaceContentFragment(loginContentFragment,
                            null, true, BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL, null, 0)
                    }, { error ->
                        error.printStackTrace()
                    })
            }
            // Highlight the join button once a lamp answers the discovery broadcast
            val currentWifiIPAddress = NetworkUtils.instance.wifiIpAddress ?: ""
            // The callbacks post to the main looper before touching the button, so view changes
            // happen on the UI thread whichever thread delivers the result.
            LightActionControllerImpl.sendDiscoverLampUDP(NetworkUtils.instance.randomMacAddress, currentWifiIPAddress, object : CommandCallback<Any?>() {
                override fun onSuccess(dto: Any?) {
                    Handler(Looper.getMainLooper()).post {
                        btnJoinHome?.setText(R.string.Onboarding_JoinAHome)
                        btnJoinHome?.setBackgroundResource(R.drawable.first_page_button_highlight)
                    }
                }

                // Error and failure both restore the plain background with the same text, so only
                // a successful discovery changes the button's look.
                override fun onError(errorCode: Constants.WizStatusCode) {
                    Handler(Looper.getMainLooper()).post {
                        btnJoinHome?.setText(R.string.Onboarding_JoinAHome)
                        btnJoinHome?.setBackgroundResource(R.drawable.first_page_button)
                    }
                }

                override fun onFailure(msg: String) {
                    Handler(Looper.getMainLooper()).post {
                        btnJoinHome?.setText(R.string.Onboarding_JoinAHome)
                        btnJoinHome?.setBackgroundResource(R.drawable.first_page_button)
                    }
                }
            })

            // The as? cast skips the presenter when tvVersion is not a TaoTextView instead of
            // throwing.
            view.findViewById<View>(R.id.tvVersion)
                .let { it as? TaoTextView }?.let {
                    VersionPresenter(it)
            }

            // If the cast fails here, developerOptionsPresenter stays null and the lifecycle
            // forwards below do nothing.
            view.findViewById<View>(R.id.tvVersion)
                .let { it as? TaoTextView }?.let { versionTextView ->
                    developerOptionsPresenter = DeveloperOptionsPresenter(view, versionTextView, view.findViewById(R.id.tvDeveloperOptions), this, inflater)
            }
            // INVISIBLE hides the toolbar but keeps its layout space, unlike GONE.
            toolbar?.visibility = View.INVISIBLE
        }
        return view
    }
    override fun onResume() {
        super.onResume()
        developerOptionsPresenter?.onResume()

        // Checked on every resume, so coming back from a successful login hides sign-in; any one
        // of the three login states is enough, and GONE also removes its space.
        tvSignIn?.visibility = if (UserManager.getInstance().loggedInWithGoogle() || UserManager.getInstance().loggedInWithFB() || UserManager.getInstance().hasValidOAuthToken()) View.GONE else View.VISIBLE
    }
    override fun onPause() {
        super.onPause()
        infiniteProgressDialog?.dismiss()
        developerOptionsPresenter?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        developerOptionsPresenter?.onDestroy()
    }

    /**
     * Starts MainActivity only while the fragment is attached to a live activity, then finishes
     * that activity so Back does not return to it.
     */
    private fun startRoomActivity() {
        val activity = activity
        if (activity != null && isAdded) {
            startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }

    companion object {
        val TAG = FirstPageFragment::class.java.simpleName
    }
}
