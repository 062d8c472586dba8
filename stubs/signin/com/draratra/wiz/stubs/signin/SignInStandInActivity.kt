// Stand-in for the sign-in services of the providers: one activity that returns an oauth_token.
package com.draratra.wiz.stubs.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import java.util.UUID

/**
 * Stand-in for the sign-in services of the providers (Google, Facebook, Yandex, Weibo, Baidu, WeChat, QQ)
 * and their SDKs, which are outside this build. It names the provider it was started for; its Sign in
 * button returns RESULT_OK with a random "oauth_token" and the account name, Back returns RESULT_CANCELED.
 */
class SignInStandInActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = intent.getStringExtra(EXTRA_PROVIDER)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "$provider (sign-in stand-in)" })
            addView(Button(context).apply {
                id = android.R.id.button1
                text = "Sign in"
                setOnClickListener {
                    // Any tap returns a fresh random token and an invented account name without
                    // checking credentials, unlike real provider sign-in, which authenticates the
                    // user first.
                    setResult(RESULT_OK, Intent()
                        .putExtra("oauth_token", UUID.randomUUID().toString())
                        .putExtra(EXTRA_ACCOUNT_NAME, "user@${provider?.lowercase()}"))
                    finish()
                }
            })
        })
    }

    companion object {
        const val EXTRA_PROVIDER = "provider"
        const val EXTRA_ACCOUNT_NAME = "account_name"
    }
}
