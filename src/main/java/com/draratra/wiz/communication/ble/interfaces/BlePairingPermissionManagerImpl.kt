/*
 * Decides whether a pairing scan may start, and otherwise asks for the first missing thing:
 * runtime permissions first, then Bluetooth being switched on. The answers come back to the
 * activity under the two request codes, through onRequestPermissionsResult and onActivityResult. A
 * false result therefore means the caller waits for one of them and then asks again.
 */
package com.draratra.wiz.communication.ble.interfaces

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.draratra.wiz.front.activities.IBaseActivity

class BlePairingPermissionManagerImpl {

    /**
     * True when Bluetooth is on and the scan permissions are granted; otherwise asks the user for
     * what is missing and answers false.
     */
    fun isCanStartScan(activity: IBaseActivity): Boolean {
        val act = activity.activity
        // Android 12 and later need the Bluetooth scan and connect permissions; earlier versions
        // need fine location to scan.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(act, it) != PackageManager.PERMISSION_GRANTED
        }
        // Returning here means one call never asks for permissions and for Bluetooth at once.
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(act, missing.toTypedArray(), REQUEST_BLE_PERMISSIONS)
            return false
        }
        // A missing Bluetooth service or adapter is treated the same as Bluetooth being off.
        val adapter = (act.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        if (adapter?.isEnabled != true) {
            act.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH)
            return false
        }
        return true
    }

    companion object {
        const val REQUEST_BLE_PERMISSIONS = 701
        const val REQUEST_ENABLE_BLUETOOTH = 702
    }
}
