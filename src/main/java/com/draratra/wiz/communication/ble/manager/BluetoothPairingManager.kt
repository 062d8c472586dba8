/*
 * Runs Bluetooth LE scanning for light pairing as one process-wide object whose mutable fields are
 * shared by every caller. startPairing resets the device map, the status processor and the
 * composite disposable. It then scans on a fresh single-thread executor and delivers status
 * updates on the main thread. stopPairing disposes those subscriptions and each device's
 * connection, shuts the executor down and nulls the map. The pairingInProgress flag blocks a
 * second start until a stop call clears it, while a lighter shortcut scan only filters
 * advertisements and fires a callback.
 */
package com.draratra.wiz.communication.ble.manager

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.os.Build

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.ble.BlePairingInputData
import com.draratra.wiz.communication.ble.interfaces.BlePairingPermissionManagerImpl
import com.draratra.wiz.communication.ble.states.errors.BlePairingFailReasonType
import com.draratra.wiz.front.activities.IBaseActivity
import com.draratra.wiz.front.activities.pairing.generics.search_light.SearchLightHelperContract
import com.draratra.wiz.utils.extensions.disposedBy
import com.draratra.wiz.utils.extensions.subscribeWithErrorHandled
import com.draratra.wiz.utils.log.DebugTopics
import com.draratra.wiz.utils.log.logD

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlin.Pair

@SuppressLint("CheckResult")
object BluetoothPairingManager {
    val FROM_PHONE_PSOK = byteArrayOf(0x06, 0x52, 0x50, 0x53, 0x4F, 0x4B)
    val FROM_PHONE_PSER = byteArrayOf(0x06, 0x52, 0x50, 0x53, 0x45, 0x52)
    val FROM_LIGHT_PSOK = byteArrayOf(0x04, 0x65, 0x50, 0x53, 0x4F, 0x4B)
    val FROM_LIGHT_PSER = byteArrayOf(0x04, 0x65, 0x50, 0x53, 0x45, 0x53)
    val FROM_LIGHT_WPAS = byteArrayOf(0x04, 0x65, 0x57, 0x50, 0x41, 0x53)
    val FROM_LIGHT_NOAP = byteArrayOf(0x04, 0x65, 0x4E, 0x4F, 0x41, 0x50)
    val FROM_LIGHT_FAIL = byteArrayOf(0x04, 0x65, 0x46, 0x41, 0x49, 0x4C)
    val FROM_LIGHT_OTHR = byteArrayOf(0x04, 0x65, 0x4F, 0x54, 0x48, 0x52)

    val ipObtainedDataValue = 'I'.toByte()
    val statusUpdateFromLight = 'e'.toByte()
    /**
     * A single client built from the application context when the object is first initialised,
     * shared by both scan paths.
     */
    val rxBleClient: RxBleClient = RxBleClient.create(Wiz.application.context)

    /**
     * Created anew by each startPairing call; stopPairing checks isInitialized because it may run
     * before any pairing has started.
     */
    lateinit var executor: ExecutorService

    var scanDevicesDisposable: CompositeDisposable? = null

    var pairingPresenter: SearchLightHelperContract.SearchLightHelperInteractorOutput? = null

    /**
     * Null after stopPairing until the next startPairing replaces it; canAddToMap reads the null
     * case as zero pairing devices.
     */
    var devicesStatusesMap: MutableMap<String, BLEPairingDevice>? = mutableMapOf()

    /**
     * A PublishProcessor only hands subscribers the items pushed after they subscribe, so
     * startPairing subscribes right after creating a new one.
     */
    var devicesStatusSubject: PublishProcessor<Pair<String, BLEDevicePairingStatus>>? = null

    var pairingInProgress = false

    var blePermissionManager: BlePairingPermissionManagerImpl = BlePairingPermissionManagerImpl()

    val pairingServiceUUID: UUID = UUID.fromString("0000a8b0-5749-5a5f-424c-455f50414952")
    val writeCharacteristicUUID: UUID =
        UUID.fromString("0000a8b1-5749-5a5f-424c-455f50414952")
    val notifyCharacteristicUUID: UUID =
        UUID.fromString("0000a8b2-5749-5a5f-424c-455f50414952")

    private const val WIZ_BLE_COMPANY_ID = 1559
    /**
     * Cap on devices in Pairing status at the same time: 7 above API level 23 (M), otherwise 4.
     */
    val maxConnection = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) { 7 } else { 4 }

    fun startPairing(
        blePairingInputData: BlePairingInputData,
        weakActivity: WeakReference<IBaseActivity>,
        mPairingPresenter: SearchLightHelperContract.SearchLightHelperInteractorOutput?
    ) {
        // A call made while pairing is running is ignored; only stopPairing or
        // stopScanningForShortcut clear the flag.
        if (pairingInProgress) {
            return
        }

        pairingInProgress = true

        // A null argument keeps whichever presenter an earlier call stored.
        mPairingPresenter?.let {
            pairingPresenter = it
        }

        devicesStatusesMap = mutableMapOf()
        scanDevicesDisposable = CompositeDisposable()
        devicesStatusSubject = PublishProcessor.create()

        executor = Executors.newSingleThreadExecutor()

        val activity = weakActivity.get()

        // If the activity has already been collected, the scan starts without the permission
        // check.
        if (activity == null || blePermissionManager.isCanStartScan(activity)) {
            // Subscribing and observing on the same single-thread executor makes the scan handler
            // process results one at a time, off the main thread.
            scanDevicesDisposable?.also { compositeDisposable ->
                rxBleClient
                    .scanBleDevices(
                        ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
                    )
                    .subscribeOn(Schedulers.from(executor))
                    .observeOn(Schedulers.from(executor))
                    .subscribeWithErrorHandled(
                        startPairingScanHandler(blePairingInputData, weakActivity),
                        onError = startPairingErrorHandler
                    )
                    .disposedBy(compositeDisposable)

                // Buffering keeps bursts of status pairs from being dropped before the main thread
                // consumes them.
                devicesStatusSubject
                    ?.onBackpressureBuffer()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeWithErrorHandled(
                        startPairingStatusHandler(isFirst = true, blePairingInputData = blePairingInputData)
                    )
                    ?.disposedBy(compositeDisposable)
            }
        }
    }

    fun startScanningForShortcut(
        weakActivity: WeakReference<IBaseActivity>,
        showShortcutCallback: () -> Unit
    ) {
        if (pairingInProgress) {
            return
        }

        // pairingInProgress is not set here, so startPairing can still begin while this scan runs.
        scanDevicesDisposable = CompositeDisposable()

        val activity = weakActivity.get()

        if (activity == null || blePermissionManager.isCanStartScan(activity)) {
            // DROP discards results the consumer cannot keep up with, and throttleLast passes only
            // the newest result of each 400 ms window. After filtering, each match reaches the
            // callback 200 ms later on the main thread, so ten results inside one window give at
            // most one callback.
            scanDevicesDisposable?.also { compositeDisposable ->
                rxBleClient
                    .scanBleDevices(
                        ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
                    )
                    .toFlowable(BackpressureStrategy.DROP)
                    .throttleLast(400, TimeUnit.MILLISECONDS)
                    .filter { it.isWizDevices() }
                    .delay(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWithErrorHandled(
                        startScanningForShortcutHandler(showShortcutCallback)
                    )
                    .disposedBy(compositeDisposable)
            }
        }
    }

    fun stopScanningForShortcut() {
        // This also clears the pairing flag, so it ends a pairing session as well as a shortcut
        // scan.
        pairingInProgress = false
        scanDevicesDisposable?.dispose()
    }

    @Synchronized
    fun canAddToMap(): Boolean {
        // Counts only entries whose status is Pairing. With maxConnection 7, six such devices give
        // true and seven give false.
        return (devicesStatusesMap?.filter {
            it.value.status == BLEDevicePairingStatus.Pairing
        }?.size ?: 0) < maxConnection
    }

    @Synchronized
    fun removeFromMap(key: String) {
    }

    fun handleBleError(reason: BlePairingFailReasonType) {
        pairingPresenter?.onBleError(reason)
    }

    fun stopPairing() {
        logD(DebugTopics.BluetoothPairing, "stop pairing")

        pairingInProgress = false
        // Disposing the composite ends both the scan and the status subscription that startPairing
        // added to it.
        scanDevicesDisposable?.dispose()

        if (::executor.isInitialized) {
            // shutdown lets tasks already submitted finish but rejects new ones.
            executor.shutdown()
        }

        devicesStatusesMap?.forEach { (_, pairingDevice) ->
            pairingDevice.individualConnectionDisposable?.dispose()
        }

        devicesStatusesMap = null
    }

    fun getIPFromNotification(notification: ByteArray): String? {
        if (notification.size == 6) {

            return notification.slice(2..5).fold("") { acc, unsignedByte ->
                acc + unsignedByte.toInt().and(0x000000FF) + "."
            }.let {
                // Drops the trailing dot that the fold leaves after the last octet.
                it.take(it.length - 1)
            }
        }

        return null
    }

    private fun ScanResult.isWizDevices(): Boolean {
        // manufacturerSpecificData is keyed by company identifier; any payload under
        // WIZ_BLE_COMPANY_ID counts as a match, even an empty one.
        scanRecord.manufacturerSpecificData[WIZ_BLE_COMPANY_ID]?.also {
            return true
        }

        return false
    }

    @Deprecated(message = "ble use randomized ble macaddress when broadcast")
    private fun getWifiMacAddressFromBluetooth(bluetoothMacAddress: String): String? {
        if (!BluetoothAdapter.checkBluetoothAddress(bluetoothMacAddress)) {
            return null
        }

        var result: String? = null

        try {
            // Prefixing two zero bytes makes eight bytes that fit one long, so the decrement
            // borrows across octets. For example, AA:BB:CC:DD:EE:00 becomes AA:BB:CC:DD:ED:FF, and
            // substring(6) strips the leading "00:00:". Invalid input or a parse exception returns
            // null.
            val pieces = ("00:00:$bluetoothMacAddress").split(":")
            val bytes = pieces.map { it.toInt(16).toByte() }.toByteArray()
            var bluetoothMacLong = ByteBuffer.wrap(bytes).long

            bluetoothMacLong -= 1

            val newBytes = ByteBuffer.allocate(8)
            newBytes.putLong(bluetoothMacLong)

            result = newBytes.array().joinToString(":") { byte -> "%02X".format(byte) }.substring(6)
        } catch (e: Exception) {}

        return result
    }

    internal fun ScanResult.getWifiMacAddress(): String? {
        scanRecord.manufacturerSpecificData[WIZ_BLE_COMPANY_ID]?.also {
            // Needs at least 7 bytes and skips byte 0. Bytes 1 to 6 each go through
            // wifiMacByteFormatter and are joined with no separator.
            if (isWizDevices() && it.size >= 7) return it.slice(1..6).joinToString(separator = "") { byte -> wifiMacByteFormatter(byte) }
        }

        return null
    }
}
