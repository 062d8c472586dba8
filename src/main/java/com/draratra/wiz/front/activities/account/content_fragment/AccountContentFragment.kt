/*
 * Builds the account screen and keeps its presenters in step with the fragment lifecycle.
 * onCreateView sets the title and keeps the inflater, onViewCreated wires the presenters to the
 * buttons of the new view, onResume asks each to refresh, onActivityResult routes sign-in results
 * by request code, and onDestroyView drops the presenters. Wiz.isChinaBuild() decides which
 * provider set gets presenters and visible buttons: Weibo, QQ, Baidu and WeChat, or Google,
 * Facebook and Yandex. Every link presenter receives the shared accountPresenter, and most of them
 * refresh analyticsPresenter through a listener once an account is linked.
 */
package com.draratra.wiz.front.activities.account.content_fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.webservicemgmt.authentication.utils.AuthenticationLegacy
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.settings.presenters.AccountPresenter
import com.draratra.wiz.front.activities.settings.presenters.AnalyticsPresenter
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.GoogleFacebookAccountLinkPresenter
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.QQAccountLinkPresenter
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.ThirdPartyAccountLinkPresenter
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.ThirdPartyLoginInfo
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.WeChatAccountLinkPresenter
import com.draratra.wiz.front.customviews.customfont.TaoLoginLogoutButton
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.extensions.setGone

/**
 * Each presenter field is nullable because it exists only between onViewCreated and onDestroyView,
 * and only for the provider set of the current build.
 */
class AccountContentFragment : ContentFragment() {

    /**
     * Passed into every link presenter, so onViewCreated must build it before any of them.
     */
    private var accountPresenter: AccountPresenter? = null
    private var googleFacebookAccountLinkPresenter: GoogleFacebookAccountLinkPresenter? = null
    /**
     * Weibo, Baidu and Yandex share one presenter type; only the ThirdPartyLoginInfo constant and
     * the button ids differ.
     */
    private var weiboAccountLinkPresenter: ThirdPartyAccountLinkPresenter? = null
    private var qqAccountLinkPresenter: QQAccountLinkPresenter? = null
    private var baiduAccountLinkPresenter: ThirdPartyAccountLinkPresenter? = null
    private var yandexAccountLinkPresenter: ThirdPartyAccountLinkPresenter? = null
    /**
     * Unlike the other presenters, this one is rebuilt on every onViewCreated without a null
     * check, and onDestroyView does not clear it.
     */
    private var analyticsPresenter: AnalyticsPresenter? = null
    private var weChatAccountLinkPresenter: WeChatAccountLinkPresenter? = null

    /**
     * Assigned on each onCreateView; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inflater: LayoutInflater

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the fragment is not attached, activity is null and the title is skipped.
        activity?.setTitle(R.string.Title_Account)
        this.inflater = inflater
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getLayoutResId(): Int = R.layout.account_fragment

    /**
     * The safe calls skip presenters that were never built, such as the Weibo, Baidu, QQ and
     * WeChat ones in a non-China build, so one refresh list serves both builds.
     */
    override fun onResume() {
        super.onResume()
        analyticsPresenter?.updateUI()
        accountPresenter?.updateUI()
        // The Google/Facebook presenter covers two providers, so both of its refresh calls are
        // needed.
        googleFacebookAccountLinkPresenter?.updateFbLogin()
        googleFacebookAccountLinkPresenter?.updateGoogleLogin()
        weiboAccountLinkPresenter?.updateUI()
        qqAccountLinkPresenter?.updateUI()
        baiduAccountLinkPresenter?.updateUI()
        yandexAccountLinkPresenter?.updateUI()
        weChatAccountLinkPresenter?.updateUI()

    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // Built for each new view: onDestroyView lets go of the presenters that held the last one.
        if (accountPresenter == null) {
            // During onViewCreated, view already returns v, so these lookups find the new layout's
            // buttons. The disconnect listener checks isAdded so no logout runs without a host
            // activity. The sign-in listener casts activity to BackMenuActivity, so the host must
            // be that type or the cast throws.
            accountPresenter = AccountPresenter(
                    v,
                    this.resources,
                    view?.findViewById<TextView>(R.id.tvLogout),
                    view?.findViewById<TextView>(R.id.tvDeleteAccount),
                    view?.findViewById<LinearLayout>(R.id.llLogoutButton),
                    view?.findViewById<LinearLayout>(R.id.llLogoffButton),
                    view?.findViewById<LinearLayout>(R.id.llBackupButton),
                    view?.findViewById<LinearLayout>(R.id.llRestoreButton),
                    this,
                    AccountPresenter.OnDisconnectListener { if (isAdded) AuthenticationLegacy.logoutToLoginScreen(activity) }
                    , AccountPresenter.OnSignInListener { (activity as BackMenuActivity).setMenuToggleButton() }
            )
        }


        // Built with the current local user, so the switch always reflects the latest user.
        analyticsPresenter = AnalyticsPresenter(view?.findViewById<SwitchCompat>(R.id.switchAnalytics), this, UserManager.getInstance().localCurrentUser)



        // The China branch hides the Google, Facebook and Yandex buttons and shows Weibo, Baidu
        // and WeChat. It still builds a QQ presenter even though setUpButtonDisplay always hides
        // the QQ buttons.
        if (Wiz.isChinaBuild()) {
            setUpButtonDisplay(false)

            if (weiboAccountLinkPresenter == null) {
                weiboAccountLinkPresenter = ThirdPartyAccountLinkPresenter(
                        v,
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginWeibo),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutWeibo),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginWeibo),
                        this,
                        accountPresenter,
                        ThirdPartyLoginInfo.WEIBO,
                         object : ThirdPartyAccountLinkPresenter.OnAccountLinkListener{
                             // Linking an account can change the analytics state shown, so the
                             // switch is refreshed at once and not only on the next onResume.
                             override fun onAccountLinked() {
                                 analyticsPresenter?.updateUI()
                             }
                         }
                )
            }
            // The QQ presenter gets no link listener, so a QQ link refreshes the analytics switch
            // only on the next onResume.
            if (qqAccountLinkPresenter == null) {
                qqAccountLinkPresenter = QQAccountLinkPresenter(
                        v,
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginQQ),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutQQ),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginQQ),
                        this,
                        accountPresenter
                )
            }

            if (baiduAccountLinkPresenter == null) {
                baiduAccountLinkPresenter = ThirdPartyAccountLinkPresenter(
                        v,
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginBaidu),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutBaidu),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginBaidu),
                        this,
                        accountPresenter,
                        ThirdPartyLoginInfo.BAIDU,
                        object : ThirdPartyAccountLinkPresenter.OnAccountLinkListener{
                            override fun onAccountLinked() {
                                analyticsPresenter?.updateUI()
                            }
                        }
                )
            }

            if (weChatAccountLinkPresenter == null) {
                weChatAccountLinkPresenter = WeChatAccountLinkPresenter(
                        v,
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginWechat),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutWechat),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginWechat),
                        this,
                        accountPresenter,
                        object : WeChatAccountLinkPresenter.OnAccountLinkListener{
                            override fun onAccountLinked() {
                                analyticsPresenter?.updateUI()
                            }
                        }
                )
            }
        } else {
            // A non-China build shows Google, Facebook and Yandex and hides the Chinese providers.
            setUpButtonDisplay(true)

            // The user-selection callback receives an Intent and a request code and starts it only
            // while the fragment is added. Its result comes back through the else branch of
            // onActivityResult.
            if (googleFacebookAccountLinkPresenter == null) {
                googleFacebookAccountLinkPresenter = GoogleFacebookAccountLinkPresenter(
                        v,
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginGoogle),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutGoogle),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginFacebook),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutFacebook),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginGoogle),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginFacebook),
                        this,
                        accountPresenter,
                        GoogleFacebookAccountLinkPresenter.IOnUserSelectionRequired { intent, code ->
                            if (isAdded) {
                                // The code chosen by the presenter must not equal any of the three
                                // companion codes, or the result would be routed to the wrong
                                // presenter.
                                startActivityForResult(intent, code)
                            }
                        },
                        object : GoogleFacebookAccountLinkPresenter.OnAccountLinkListener {
                            // accountName is not used; only the analytics refresh matters here.
                            override fun onAccountLinked(accountName: String) {
                                analyticsPresenter?.updateUI()
                            }
                        }
                )
            }
            if (yandexAccountLinkPresenter == null) {
                yandexAccountLinkPresenter = ThirdPartyAccountLinkPresenter(
                        v,
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginYandex),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutYandex),
                        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginYandex),
                        this,
                        accountPresenter,
                        ThirdPartyLoginInfo.YANDEX,
                        object : ThirdPartyAccountLinkPresenter.OnAccountLinkListener {
                            override fun onAccountLinked() {
                                analyticsPresenter?.updateUI()
                            }
                        }
                )
            }
        }
    }

    /**
     * Passes !isInternational to the international buttons and isInternational to the Chinese
     * ones, so each set is hidden in the other build. For example, with false, btnLoginGoogle gets
     * setGone(true) and btnLoginWeibo gets setGone(false). The lookups go through view, so this
     * must run once the view exists, as it does from onViewCreated.
     */
    private fun setUpButtonDisplay(isInternational : Boolean){
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginGoogle)?.setGone(!isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutGoogle)?.setGone(!isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginGoogle)?.setGone(!isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginFacebook)?.setGone(!isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutFacebook)?.setGone(!isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginFacebook)?.setGone(!isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginYandex)?.setGone(!isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutYandex)?.setGone(!isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginYandex)?.setGone(!isInternational)

        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginWeibo)?.setGone(isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutWeibo)?.setGone(isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginWeibo)?.setGone(isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginBaidu)?.setGone(isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutBaidu)?.setGone(isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginBaidu)?.setGone(isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginWechat)?.setGone(isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutWechat)?.setGone(isInternational)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginWechat)?.setGone(isInternational)

        // The QQ buttons get true whatever the flag is, so they stay hidden in both builds.
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLoginQQ)?.setGone(true)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnLogoutQQ)?.setGone(true)
        view?.findViewById<TaoLoginLogoutButton>(R.id.btnAdditionLoginQQ)?.setGone(true)
    }

    /**
     * The three fixed codes go to their own presenters. Any other code goes to the Google/Facebook
     * presenter together with the code, so that presenter can tell its own requests apart. In a
     * China build that presenter is null and such results are dropped; in a non-China build the
     * Weibo and Baidu codes reach null presenters and do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            WEIBO_LOGIN_REQUEST_CODE -> weiboAccountLinkPresenter?.handleOnActivityResult(resultCode, data)
            BAIDU_LOGIN_REQUEST_CODE -> baiduAccountLinkPresenter?.handleOnActivityResult(resultCode, data)
            YANDEX_LOGIN_REQUEST_CODE -> yandexAccountLinkPresenter?.handleOnActivityResult(resultCode, data)
            else -> googleFacebookAccountLinkPresenter?.handleOnActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the WeChat presenter holds a subscription to clear. The presenters live as long as
        // the view whose buttons they hold, so the next view builds its own.
        weChatAccountLinkPresenter?.clearSubscription()
        // Nulling the fields lets the null checks in onViewCreated build fresh presenters for the
        // next view. analyticsPresenter is left alone because onViewCreated replaces it anyway.
        accountPresenter = null
        googleFacebookAccountLinkPresenter = null
        weiboAccountLinkPresenter = null
        qqAccountLinkPresenter = null
        baiduAccountLinkPresenter = null
        yandexAccountLinkPresenter = null
        weChatAccountLinkPresenter = null
    }


    companion object {
        private const val TAG = "AccountContentFragment"

        /**
         * Request codes used by the third-party sign-in flows and matched in onActivityResult.
         * They must stay distinct from each other and from the codes passed through
         * IOnUserSelectionRequired.
         */
        const val WEIBO_LOGIN_REQUEST_CODE = 3333
        const val BAIDU_LOGIN_REQUEST_CODE = 3334
        const val YANDEX_LOGIN_REQUEST_CODE = 3335
    }

}
