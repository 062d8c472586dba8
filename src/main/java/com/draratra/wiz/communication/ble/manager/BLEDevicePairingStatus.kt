/*
 * Maps each light's pairing status to the string resource shown for it.
 */
package com.draratra.wiz.communication.ble.manager

import androidx.annotation.StringRes
import com.draratra.wiz.R

/**
 * Pairing is the only status in progress; every other one is an outcome reported by the light.
 */
enum class BLEDevicePairingStatus(@StringRes val messageRes: Int) {
    /**
     * The constant names are sent as PairingOutDto.status through name, so renaming one changes
     * what analytics receives.
     */
    Pairing(R.string.Pairing_Status_Pairing),
    Paired(R.string.Pairing_Status_Paired),
    WrongPassword(R.string.Pairing_Status_Wrong_Password),
    NoAccessPoint(R.string.Pairing_Status_No_Access_Point),
    NoIP(R.string.Pairing_Status_No_IP),
    Failed(R.string.Pairing_Status_Failed)
}
