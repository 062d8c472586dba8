/*
 * Top-level helpers that return the device ANDROID_ID, a version label built from build config and
 * the current environment, and the local time as a fraction of the day.
 */
package com.draratra.wiz.utils

import android.provider.Settings
import com.draratra.wiz.BuildConfig
import com.draratra.wiz.application.Wiz
import java.util.Calendar

fun getDeviceUniqueID(): String {
    return Settings.Secure.getString(Wiz.application.contentResolver, Settings.Secure.ANDROID_ID) ?: "null"
}

fun getAppVersionString(): String {
    val isInChina = if (Wiz.isChinaBuild()) "CN" else ""
    return "${BuildConfig.VERSION_NAME}(${BuildConfig.VERSION_CODE})${BuildConfig.BUILD_TYPE.first().uppercaseChar()}${Environment.curEnvironment?.env ?: "ukn"} $isInChina"
}

fun getCurrentTimeInRatioOfTheDay(): Float {
    val calendar = Calendar.getInstance()
    // Minutes since midnight divided by 1440, so 18:00 gives 1080/1440 = 0.75; seconds are
    // ignored.
    return (calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]) / 1440f
}
