package com.draratra.wiz.utils

import android.provider.Settings
import com.draratra.wiz.application.Wiz
import java.util.Calendar

fun getDeviceUniqueID(): String {
    // Returns the literal text "null" when no ID is available.
    return Settings.Secure.getString(Wiz.application.contentResolver, Settings.Secure.ANDROID_ID) ?: "null"
}

fun getAppVersionString(): String {
    val isInChina = if (Wiz.isChinaBuild()) "CN" else ""
    return "1.28.0(671)${"release".first().uppercaseChar()}${Environment.curEnvironment?.env ?: "ukn"} $isInChina"
}

fun getCurrentTimeInRatioOfTheDay(): Float {
    val calendar = Calendar.getInstance()
    // Seconds are dropped, and the result lies in [0, 1); for example, 18:30 gives 1110 / 1440 ≈
    // 0.77.
    return (calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]) / 1440f
}
