/*
 * Builds the sign-in screen from the running build's providers: Weibo, Baidu and WeChat in the
 * China build, otherwise Google, Facebook and Yandex. Weibo, Baidu and Yandex each get a
 * ThirdPartyAccountLinkPresenter, kept by request code; WeChat, and Google with Facebook, use
 * their own presenters. Every presenter reports a link to onAccountLinked, which opens the main
 * screen once a current home exists; subclasses may override it. A result that reaches this
 * fragment goes first to the presenter for its request code, and otherwise to the Google and
 * Facebook presenter.
 */
package com.draratra.wiz.front.activities.usermgmt.selectionmode.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.main.MainActivity
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.GoogleFacebookAccountLinkPresenter
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.ThirdPartyAccountLinkPresenter
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.ThirdPartyLoginInfo
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.WeChatAccountLinkPresenter
import com.draratra.wiz.front.customviews.customfont.TaoLoginLogoutButton
import com.draratra.wiz.managers.HomeManager

/**
 * Sign-in with the build's providers. Once an account is linked, the user's homes are fetched; when one
 * exists the main screen opens.
 */
open class LoginContentFragment : ContentFragment() {
    private var googleFacebookPresenter: GoogleFacebookAccountLinkPresenter? = null
    private var weChatPresenter: WeChatAccountLinkPresenter? = null
    /**
     * Maps request code to presenter for providers whose results arrive here; it is refilled for
     * each new view.
     */
    private val presenters = mutableMapOf<Int, ThirdPartyAccountLinkPresenter>()

    override fun getLayoutResId(): Int = R.layout.fragment_login

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, a recreated view would keep presenters bound to the old views.
        presenters.clear()
        // Skip pops this fragment off the back stack without signing in.
        view.findViewById<View>(R.id.skip_button).setOnClickListener { parentFragmentManager.popBackStack() }
        val linked = object : ThirdPartyAccountLinkPresenter.OnAccountLinkListener {
            override fun onAccountLinked() = this@LoginContentFragment.onAccountLinked()
        }
        fun button(id: Int) = view.findViewById<TaoLoginLogoutButton>(id)
        fun link(info: ThirdPartyLoginInfo, id: Int) {
            // Only a login button is passed; the logout button, the additional button and the
            // account presenter are null on this screen.
            presenters[info.requestCode] = ThirdPartyAccountLinkPresenter(view, button(id), null, null, this, null, info, linked)
        }
        if (Wiz.isChinaBuild()) {
            link(ThirdPartyLoginInfo.WEIBO, R.id.btnLoginWeibo)
            link(ThirdPartyLoginInfo.BAIDU, R.id.btnLoginBaidu)
            // WeChat needs no routing here, because its ProviderLink adds its own result fragment.
            weChatPresenter = WeChatAccountLinkPresenter(view, button(R.id.btnLoginWechat), null, null, this, null,
                object : WeChatAccountLinkPresenter.OnAccountLinkListener {
                    override fun onAccountLinked() = linked.onAccountLinked()
                })
        } else {
            googleFacebookPresenter = GoogleFacebookAccountLinkPresenter(view, button(R.id.btnLoginGoogle), null,
                button(R.id.btnLoginFacebook), null, null, null, this, null,
                GoogleFacebookAccountLinkPresenter.IOnUserSelectionRequired { intent, code ->
                    if (isAdded) startActivityForResult(intent, code)
                },
                object : GoogleFacebookAccountLinkPresenter.OnAccountLinkListener {
                    override fun onAccountLinked(accountName: String) = linked.onAccountLinked()
                })
            link(ThirdPartyLoginInfo.YANDEX, R.id.btnLoginYandex)
        }
    }

    protected open fun onAccountLinked() {
        if (HomeManager.currentHome != null) MainActivity.open(activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When no presenter is held for the code (for example 3336 for Google), the result goes to
        // googleFacebookPresenter, which ignores codes it does not know.
        presenters[requestCode]?.handleOnActivityResult(resultCode, data)
            ?: googleFacebookPresenter?.handleOnActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops WeChat click handling and detaches its result relay together with the view.
        weChatPresenter?.clearSubscription()
    }
}
