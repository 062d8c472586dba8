/*
 * Connects a search screen to BluetoothPairingManager. The Interactor starts and stops pairing,
 * and the manager reports into the interactor's output object. That object relays the reports to
 * whichever Presenter the screen sets on it. Nothing sets the presenter automatically, so until a
 * screen assigns mOutput.presenter, reports go nowhere.
 */
package com.draratra.wiz.front.activities.pairing.generics.search_light

import com.draratra.wiz.communication.ble.BlePairingInputData
import com.draratra.wiz.communication.ble.manager.BLEDevicePairingStatus
import com.draratra.wiz.communication.ble.manager.BluetoothPairingManager
import com.draratra.wiz.communication.ble.states.errors.BlePairingFailReasonType
import com.draratra.wiz.front.activities.IBaseActivity
import java.lang.ref.WeakReference

interface SearchLightHelperContract {

    /**
     * What a screen that searches lights is told about the search.
     */
    interface Presenter {
        fun onBleError(reason: BlePairingFailReasonType)
        fun onLightStatusChanged(mac: String, status: BLEDevicePairingStatus)
    }

    /**
     * Searches and pairs lights with the network in [inputData]; results go to [mOutput].
     */
    class Interactor(val inputData: BlePairingInputData, val weakActivity: WeakReference<IBaseActivity>) {
        /**
         * One output per interactor, passed to every startSearch, so a presenter set on it keeps
         * receiving reports across restarts of the search.
         */
        val mOutput = SearchLightHelperInteractorOutput()

        fun startSearch() = BluetoothPairingManager.startPairing(inputData, weakActivity, mOutput)

        /**
         * stopPairing takes no argument, so it stops the manager's pairing no matter which
         * interactor started it.
         */
        fun stopSearch() = BluetoothPairingManager.stopPairing()
    }

    /**
     * Passes the pairing manager's reports to whichever presenter the screen set.
     */
    class SearchLightHelperInteractorOutput {
        var presenter: Presenter? = null

        fun onBleError(reason: BlePairingFailReasonType) {
            // With no presenter set, the report is dropped.
            presenter?.onBleError(reason)
        }

        fun onLightStatusChanged(mac: String, status: BLEDevicePairingStatus) {
            presenter?.onLightStatusChanged(mac, status)
        }
    }
}
