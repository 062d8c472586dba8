/*
 * Gives callers the Activity behind a screen object, without needing its concrete type.
 */
package com.draratra.wiz.front.activities

import android.app.Activity

interface IBaseActivity {
    val activity: Activity
}
