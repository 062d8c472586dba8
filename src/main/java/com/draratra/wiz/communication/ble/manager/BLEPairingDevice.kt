/*
 * Holds one light's latest pairing status and the subscription of the connection opened for it.
 */
package com.draratra.wiz.communication.ble.manager

import io.reactivex.disposables.Disposable

/**
 * A light found while pairing, keyed by its Wi-Fi MAC in BluetoothPairingManager.devicesStatusesMap.
 */
class BLEPairingDevice(var status: BLEDevicePairingStatus) {
    var individualConnectionDisposable: Disposable? = null
}
