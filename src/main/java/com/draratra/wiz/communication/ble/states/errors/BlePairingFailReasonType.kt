/*
 * Lists why a pairing scan can fail, each with its shown message; startPairingErrorHandler picks
 * one from the scan error.
 */
package com.draratra.wiz.communication.ble.states.errors

import androidx.annotation.StringRes
import com.draratra.wiz.R

enum class BlePairingFailReasonType(@StringRes val messageRes: Int) {
    BLUETOOTH_OFF(R.string.Pairing_Ble_Error_Bluetooth_Off),
    LOCATION_OFF(R.string.Pairing_Ble_Error_Location_Off),
    SCAN_FAILED(R.string.Pairing_Ble_Error_Scan_Failed)
}
