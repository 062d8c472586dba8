package com.draratra.wiz.front.activities.migration

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.front.activities.BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.GoogleFacebookAccountLinkPresenter
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.ThirdPartyAccountLinkPresenter
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.ThirdPartyLoginInfo
import com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters.WeChatAccountLinkPresenter

/**
 * Sign-in path of the migration: the sign-in buttons of this build's providers; once an account is
 * linked the done screen follows.
 */
class MigrationSignInFragment : ContentFragment() {

    private val thirdParty = mutableMapOf<Int, ThirdPartyAccountLinkPresenter>()
    private var googleFacebook: GoogleFacebookAccountLinkPresenter? = null
    private var weChat: WeChatAccountLinkPresenter? = null

    override fun getLayoutResId(): Int = R.layout.fragment_migration_sign_in

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        val done = { replaceContentFragment(MigrationDoneFragment.newInstance(false), null, true, SLIDE_HORIZONTAL, MigrationDoneFragment.TAG, 0) }
        val listener = object : ThirdPartyAccountLinkPresenter.OnAccountLinkListener {
            override fun onAccountLinked() = done()
        }
        fun link(info: ThirdPartyLoginInfo, id: Int) {
            thirdParty[info.requestCode] = ThirdPartyAccountLinkPresenter(v, v.findViewById(id), null, null, this, null, info, listener)
        }
        if (Wiz.isChinaBuild()) {
            link(ThirdPartyLoginInfo.WEIBO, R.id.btnLoginWeibo)
            link(ThirdPartyLoginInfo.BAIDU, R.id.btnLoginBaidu)
            weChat = WeChatAccountLinkPresenter(v, v.findViewById(R.id.btnLoginWechat), null, null, this, null,
                object : WeChatAccountLinkPresenter.OnAccountLinkListener {
                    override fun onAccountLinked() = done()
                })
        } else {
            link(ThirdPartyLoginInfo.YANDEX, R.id.btnLoginYandex)
            googleFacebook = GoogleFacebookAccountLinkPresenter(v, v.findViewById(R.id.btnLoginGoogle), null,
                v.findViewById(R.id.btnLoginFacebook), null, null, null, this, null,
                GoogleFacebookAccountLinkPresenter.IOnUserSelectionRequired { intent, code -> if (isAdded) startActivityForResult(intent, code) },
                object : GoogleFacebookAccountLinkPresenter.OnAccountLinkListener {
                    override fun onAccountLinked(accountName: String) = done()
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        thirdParty[requestCode]?.handleOnActivityResult(resultCode, data)
            ?: googleFacebook?.handleOnActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        weChat?.clearSubscription()
    }

    companion object {
        const val TAG = "MigrationSignInFragment"

        @JvmStatic
        fun newInstance() = MigrationSignInFragment()
    }
}
