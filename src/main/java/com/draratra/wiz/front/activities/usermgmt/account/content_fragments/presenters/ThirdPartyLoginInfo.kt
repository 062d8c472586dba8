/*
 * Lists each sign-in provider with its display label, the server's external account name and its
 * request code, and builds the intent that starts its sign-in.
 */
package com.draratra.wiz.front.activities.usermgmt.account.content_fragments.presenters

import android.content.Context
import android.content.Intent
import com.draratra.wiz.front.activities.account.content_fragment.AccountContentFragment
import com.draratra.wiz.stubs.signin.SignInStandInActivity

/**
 * The sign-in providers: the name shown, the external account's name on the server and the request code
 * their sign-in is started with.
 */
enum class ThirdPartyLoginInfo(val displayName: String, val externalAccountEntityName: String, val requestCode: Int) {
    /**
     * 3336 to 3339 are fixed here, and the Yandex, Weibo and Baidu codes come from
     * AccountContentFragment. Results are routed by request code, so the codes on one screen must
     * differ.
     */
    GOOGLE("Google", "google", 3336),
    FACEBOOK("Facebook", "facebook", 3337),
    YANDEX("Yandex", "yandex", AccountContentFragment.YANDEX_LOGIN_REQUEST_CODE),
    WEIBO("Weibo", "weibo", AccountContentFragment.WEIBO_LOGIN_REQUEST_CODE),
    BAIDU("Baidu", "baidu", AccountContentFragment.BAIDU_LOGIN_REQUEST_CODE),
    WECHAT("WeChat", "wechat", 3338),
    QQ("QQ", "qq", 3339);

    /** What an unlink names on the server: the external account. */
    val grantType: String get() = externalAccountEntityName

    fun signInIntent(context: Context): Intent =
        Intent(context, SignInStandInActivity::class.java).putExtra(SignInStandInActivity.EXTRA_PROVIDER, displayName)
}
