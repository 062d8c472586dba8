/*
 * Gives every screen an IBaseActivity whose activity is itself.
 */
package com.draratra.wiz.front.activities

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity(), IBaseActivity {
    override val activity: Activity
        get() = this
}
