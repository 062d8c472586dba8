/*
 * Three options, each carrying the string resource used to display it.
 */
package com.draratra.wiz.data.enums.types

import androidx.annotation.StringRes
import com.draratra.wiz.R

/** What a light does once an alarm has played. */
enum class AlarmNextAction(@StringRes val stringResId: Int) {
    STAY_ON(R.string.Alarm_Next_Stay_On),
    TURN_OFF(R.string.Alarm_Next_Turn_Off),
    BACK_TO_PREVIOUS(R.string.Alarm_Next_Back_To_Previous)
}
