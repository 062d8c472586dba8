/*
 * Supplies the callbacks a Bluetooth pairing session is built from: a scan handler that connects
 * to each new light and runs its Wi-Fi handshake, an error handler, and a handler for the stream
 * of MAC-status pairs. Per-light state lives in BluetoothPairingManager.devicesStatusesMap, and
 * every change is pushed to its devicesStatusSubject as a MAC-status pair.
 * lightNotificationToStatus decides both the status and the phone's reply for each notification.
 */
package com.draratra.wiz.communication.ble.manager

import com.draratra.wiz.analytic.AnalyticEvents
import com.draratra.wiz.analytic.data.PayloadKey
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.ble.BlePairingInputData
import com.draratra.wiz.communication.ble.states.errors.BlePairingFailReasonType
import com.draratra.wiz.communication.dto.out.PairingOutDto
import com.draratra.wiz.front.activities.IBaseActivity
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.utils.log.logCrashlyticsException
import com.google.gson.Gson
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.polidea.rxandroidble2.scan.ScanResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference

/**
 * A light of the company id with a Wi-Fi MAC, not yet in the map, is connected while the map has
 * room: notifications on, credentials written, then its status notifications answered and mapped.
 */
fun startPairingScanHandler(
    blePairingInputData: BlePairingInputData,
    weakActivity: WeakReference<IBaseActivity>
): (ScanResult) -> Unit = { scanResult ->
    val manager = BluetoothPairingManager
    val mac = with(manager) { scanResult.getWifiMacAddress() }
    val map = manager.devicesStatusesMap
    if (mac != null && map != null && !map.containsKey(mac) && manager.canAddToMap()) {
        // Registering the light as Pairing before connecting makes later scan results with the
        // same MAC fail the containsKey check, so each light gets one connection.
        val device = BLEPairingDevice(BLEDevicePairingStatus.Pairing)
        map[mac] = device
        manager.devicesStatusSubject?.onNext(mac to BLEDevicePairingStatus.Pairing)
        // Gson writes {"ssid":…,"password":…} from the SerializedName keys, as UTF-8 bytes.
        val credentials = Gson().toJson(blePairingInputData).toByteArray()
        // With autoConnect off the connection is attempted at once. The credentials are written
        // only after notifications are set up, so the light's first reply is not missed.
        device.individualConnectionDisposable = scanResult.bleDevice.establishConnection(false)
            .flatMap { connection ->
                connection.setupNotification(manager.notifyCharacteristicUUID)
                    .flatMap { notifications ->
                        notifications.mergeWith(
                            connection.writeCharacteristic(manager.writeCharacteristicUUID, credentials).ignoreElement()
                        )
                    }
                    .concatMap { notification ->
                        val (status, answer) = lightNotificationToStatus(notification)
                        // A due answer is written before the status is emitted, so take(1) cannot
                        // close the connection before the light gets it. PSOK is answered but
                        // emits nothing, so the connection stays open.
                        val written = answer?.let {
                            connection.writeCharacteristic(manager.writeCharacteristicUUID, it).toObservable()
                        } ?: Observable.just(notification)
                        written.flatMap { Observable.fromIterable(listOfNotNull(status)) }
                    }
            }
            .take(1)
            .subscribe({ updateStatus(mac, device, it) }, {
                logCrashlyticsException(it)
                updateStatus(mac, device, BLEDevicePairingStatus.Failed)
            })
    }
}

/**
 * A throwable that is not a BleScanException has no reason and becomes SCAN_FAILED;
 * LOCATION_PERMISSION_MISSING is shown as LOCATION_OFF.
 */
val startPairingErrorHandler: (Throwable) -> Unit = { error ->
    val reason = when ((error as? BleScanException)?.reason) {
        BleScanException.BLUETOOTH_DISABLED -> BlePairingFailReasonType.BLUETOOTH_OFF
        BleScanException.LOCATION_SERVICES_DISABLED, BleScanException.LOCATION_PERMISSION_MISSING ->
            BlePairingFailReasonType.LOCATION_OFF
        else -> BlePairingFailReasonType.SCAN_FAILED
    }
    // Once reported, the search is stopped, so a new tap starts a new one.
    AndroidSchedulers.mainThread().scheduleDirect {
        BluetoothPairingManager.handleBleError(reason)
        BluetoothPairingManager.stopPairing()
    }
}

/**
 * Statuses go to the output; the session's first light to start pairing sends PAIRING_START and
 * every outcome sends PAIRING_END.
 */
fun startPairingStatusHandler(
    isFirst: Boolean,
    blePairingInputData: BlePairingInputData
): (Pair<String, BLEDevicePairingStatus>) -> Unit {
    // The returned lambda keeps first and clears it on any event sent. With isFirst true, (A,
    // Pairing) sends PAIRING_START and (B, Pairing) sends nothing, then (A, Paired) and (B,
    // WrongPassword) each send PAIRING_END.
    var first = isFirst
    return { (mac, status) ->
        BluetoothPairingManager.pairingPresenter?.onLightStatusChanged(mac, status)
        val event = if (status != BLEDevicePairingStatus.Pairing) AnalyticEvents.PAIRING_END
            else if (first) AnalyticEvents.PAIRING_START else null
        if (event != null) {
            first = false
            val dto = PairingOutDto().apply {
                this.mac = mac
                homeId = HomeManager.currentHomeId
                this.status = status.name
            }
            Wiz.analyticManager.event(event).addPayload(PayloadKey.DATA, Gson().toJson(dto)).sendCurrentEvent()
        }
    }
}

/**
 * Runs the callback for every scan result without looking at it, so it may run many times per
 * scan.
 */
fun startScanningForShortcutHandler(showShortcutCallback: () -> Unit): (ScanResult) -> Unit = {
    showShortcutCallback()
}

/**
 * Pads to two upper-case hex digits and reads a negative byte as unsigned: 10 gives "0A" and -1
 * gives "FF".
 */
fun wifiMacByteFormatter(byte: Byte): String = "%02X".format(byte)

/**
 * The light's 'e' codes and its 'I' address notification as a status (null while still pairing)
 * and the phone's answer (null when none is due).
 */
private fun lightNotificationToStatus(n: ByteArray): Pair<BLEDevicePairingStatus?, ByteArray?> {
    val m = BluetoothPairingManager
    return when {
        // Exact matches are tested before the generic second-byte test, so a known code keeps its
        // own status even if its second byte equals statusUpdateFromLight. The size checks stop a
        // one-byte notification from being indexed past its end.
        n.size > 1 && n[1] == m.ipObtainedDataValue ->
            (if (m.getIPFromNotification(n) != null) BLEDevicePairingStatus.Paired else BLEDevicePairingStatus.NoIP) to null
        n contentEquals m.FROM_LIGHT_PSOK -> null to m.FROM_PHONE_PSOK
        n contentEquals m.FROM_LIGHT_WPAS -> BLEDevicePairingStatus.WrongPassword to m.FROM_PHONE_PSER
        n contentEquals m.FROM_LIGHT_NOAP -> BLEDevicePairingStatus.NoAccessPoint to m.FROM_PHONE_PSER
        n.size > 1 && n[1] == m.statusUpdateFromLight -> BLEDevicePairingStatus.Failed to m.FROM_PHONE_PSER
        else -> null to null
    }
}

private fun updateStatus(mac: String, device: BLEPairingDevice, status: BLEDevicePairingStatus) {
    synchronized(BluetoothPairingManager) { device.status = status }
    BluetoothPairingManager.devicesStatusSubject?.onNext(mac to status)
}
