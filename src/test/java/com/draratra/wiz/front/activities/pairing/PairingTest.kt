/*
 * Robolectric tests of Bluetooth pairing, with lights played through the platform's Bluetooth
 * shadows. Each Light advertises a scan result, accepts the pairing manager's GATT connection with
 * a write and a notify characteristic, and exchanges bytes with the manager. Tests open the
 * pairing activity, pick a light type, enter Wi-Fi details and start a search. They then drive
 * lights through credentials, acknowledgement, wrong password, missing address, the connection
 * limit and Bluetooth turning off, checking toasts and the server's pairing records. The manager M
 * keeps state across tests, so start enables both the app's adapter and the one M's client holds,
 * and stop ends pairing first.
 */
package com.draratra.wiz.front.activities.pairing

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.ble.manager.BluetoothPairingManager as M
import com.draratra.wiz.data.dao.LightDao
import com.draratra.wiz.data.enums.status.LightStatus
import com.draratra.wiz.front.activities.main.MainActivity
import com.draratra.wiz.front.activities.usermgmt.selectionmode.ModeSelectionActivity
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.createHome
import com.draratra.wiz.startStandIns
import com.draratra.wiz.stubs.server.StandInServer
import com.draratra.wiz.waitUntil
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The adapter from the current application's BluetoothManager; after the first test it can
     * differ from the one M's client holds.
     */
    private val appAdapter get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /** The adapter the pairing manager's client holds (it is made once, with the first test's context). */
    private val adapter: BluetoothAdapter
        get() = listOf("rxBleAdapterWrapper", "bluetoothAdapter").fold<String, Any>(M.rxBleClient) { o, name ->
            o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
        } as BluetoothAdapter
    private lateinit var server: StandInServer
    private lateinit var pairing: PairingActivity

    /** A light played through the Bluetooth shadows: advertised with the company id and its Wi-Fi MAC. */
    private inner class Light(val mac: String) {
        /**
         * The device comes from the adapter M holds, so M's scans and connections go through the
         * same shadows this light controls.
         */
        val device = adapter.getRemoteDevice(mac)
        /**
         * connect() allows notification on this characteristic, so the manager can subscribe to
         * the light's messages.
         */
        val notify = BluetoothGattCharacteristic(M.notifyCharacteristicUUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
            .apply { addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), PERMISSION_WRITE)) }
        val write = BluetoothGattCharacteristic(M.writeCharacteristicUUID, BluetoothGattCharacteristic.PROPERTY_WRITE, PERMISSION_WRITE)
        /**
         * connect() adds this service under M's pairing service UUID as discoverable, so the
         * manager finds both characteristics.
         */
        val service = BluetoothGattService(M.pairingServiceUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(write)
            addCharacteristic(notify)
        }
        /**
         * "A8BB50" followed by the last six hex digits of the Bluetooth address; for example,
         * 11:22:33:44:55:66 gives A8BB50445566.
         */
        val wifiMac = "A8BB50" + mac.replace(":", "").takeLast(6)
        /**
         * The first GATT that M opened for this device; it stays null until M tries to connect.
         */
        val gatt get() = shadowOf(device).bluetoothGatts.firstOrNull()

        fun advertise() {
            // Five fixed bytes followed by the six bytes of wifiMac, parsed two hex digits at a
            // time. For example, A8BB50445566 adds A8 BB 50 44 55 66.
            val data = byteArrayOf(10, -1, 0x17, 0x06, 0) + wifiMac.chunked(2).map { it.toInt(16).toByte() }
            val result = ScanResult(device, ScanRecord.parseFromBytes(data), -40, 0)
            // The result goes to every registered scan callback, so advertising does nothing while
            // no scan is active.
            shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        }
        fun connect() {
            waitUntil { gatt != null }
            // Once M has opened a GATT, the light offers its service, allows notification and
            // reports the connection; the order matches what M needs before it writes.
            shadowOf(gatt).apply { addDiscoverableService(service); allowCharacteristicNotification(notify); notifyConnection(mac) }
        }
        /**
         * The last value M wrote to the write characteristic, or null before any write.
         */
        fun written(): ByteArray? = write.value
        fun send(vararg bytes: Byte) {
            // The value is set first and the callback is called directly, as if the light had
            // notified M.
            notify.value = bytes
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify)
        }
    }

    @Before
    fun start() {
        server = startStandIns()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        // Both adapters are enabled because M's client may hold one made with an earlier test's
        // context.
        shadowOf(appAdapter).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
    }

    @After
    fun stop() {
        // Pairing is stopped before the server, because M's state outlives the test.
        M.stopPairing()
        server.stop()
    }

    private fun <T : View> view(id: Int): T = pairing.findViewById(id)

    /** Picks the light type at [type], gives the network, and lands on the tutorial. */
    private fun openTutorial(type: Int, activity: PairingActivity = Robolectric.buildActivity(PairingActivity::class.java).setup().get()) {
        pairing = activity
        view<ListView>(R.id.lvPairingTypes).performItemClick(null, type, 0)
        waitUntil { pairing.findViewById<View>(R.id.etWifiName) != null }
        view<EditText>(R.id.etWifiName).setText("HomeNet")
        view<EditText>(R.id.etWifiPassword).setText("s3cret pass")
        view<View>(R.id.btnWifiNext).performClick()
        waitUntil { pairing.findViewById<View>(R.id.btnMyLightArePulsing) != null }
    }

    private fun startSearch() {
        // Active scans are counted before the tap, so the wait sees a new scan rather than one
        // left running.
        val scans = shadowOf(adapter.bluetoothLeScanner).activeScans.size
        view<View>(R.id.btnMyLightArePulsing).performClick()
        waitUntil { shadowOf(adapter.bluetoothLeScanner).activeScans.size > scans }
    }

    /**
     * The toast text is formatted with the light's wifiMac, so it matches only for this light.
     */
    private fun toastShown(id: Int, light: Light) = ShadowToast.showedToast(Wiz.getString(id, light.wifiMac))

    @Test
    fun addALightFromTheShortcutOrTheSideMenuPairsItAndTheHomeListsIt() {
        Robolectric.buildActivity(ModeSelectionActivity::class.java).setup()
        waitUntil { UserManager.getInstance().localCurrentUser != null }
        createHome("Home")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val light = Light("11:22:33:44:55:66")
        val shortcut = main.get().findViewById<View>(R.id.btnAddLightShortcut)
        // The light advertises on each poll until the main screen shows the add-light shortcut.
        waitUntil { light.advertise(); shortcut.visibility == View.VISIBLE }
        shortcut.performClick()
        assertEquals(PairingActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component?.className)
        main.get().findViewById<ListView>(R.id.lvSideMenu).performItemClick(null, 2, 0)
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(PairingActivity::class.java.name, intent.component?.className)
        main.pause()
        val activity = Robolectric.buildActivity(PairingActivity::class.java, intent).setup().get()
        // Started from the side menu intent, the pairing screen shows up navigation.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
        openTutorial(0, activity)
        startSearch()

        light.apply { advertise(); connect() }
        waitUntil { light.written() != null }
        // The first write is a JSON object carrying the Wi-Fi name and password exactly as typed.
        val credentials = JsonParser.parseString(String(light.written()!!)).asJsonObject
        assertEquals("HomeNet", credentials.get("ssid").asString)
        assertEquals("s3cret pass", credentials.get("password").asString)
        assertTrue(toastShown(R.string.Pairing_Status_Pairing, light))

        light.send(*M.FROM_LIGHT_PSOK)
        // The light's FROM_LIGHT_PSOK is answered with FROM_PHONE_PSOK.
        waitUntil { light.written()!!.contentEquals(M.FROM_PHONE_PSOK) }
        // This message is expected to end in the Paired toast; the shorter message in the next
        // test leads to No IP instead.
        light.send(0x04, 'I'.code.toByte(), 192.toByte(), 168.toByte(), 1, 20)
        waitUntil { toastShown(R.string.Pairing_Status_Paired, light) }
        waitUntil { server.pairingRecords.size == 2 }
        // Pairing sends a start record and then an end record. The end record carries the light's
        // wifiMac, the status "Paired" and the current home id.
        assertEquals(listOf("start", "end"), server.pairingRecords.map { it.first })
        val end = server.pairingRecords[1].second
        assertEquals(light.wifiMac, end.get("mac").asString)
        assertEquals("Paired", end.get("status").asString)
        assertEquals(HomeManager.currentHomeId, end.get("home_id").asInt)

        // The server now lists it; the next main screen start stores it, beside a light seeded with its model and state.
        // (created only: Android allows an app five scans in 30 s, and this class uses all of them)
        server.seedLight(HomeManager.currentHomeId, "A8BB50000001", "BULB_RGB_A60", "fw_version" to "1", "connected" to true, "state" to true)
        Robolectric.buildActivity(MainActivity::class.java).create()
        waitUntil { LightDao().getAllInHome(HomeManager.currentHomeId).size == 2 }
        val stored = LightDao().getAllInHome(HomeManager.currentHomeId).associate { it.mac to it.getCurStatus().toList() }
        // The paired light has no known model and is stored as UNSUPPORTED_LIGHT_TYPE, while the
        // seeded light with state true is stored as ON.
        assertEquals(mapOf(light.wifiMac to listOf(LightStatus.UNSUPPORTED_LIGHT_TYPE), "A8BB50000001" to listOf(LightStatus.ON)), stored)
    }

    @Test
    fun connectionLimitWrongPasswordAndNoAddress() {
        openTutorial(0)
        startSearch()
        // One light more than M.maxConnection, with addresses ending in hex 01, 02 and so on.
        val lights = (1..M.maxConnection + 1).map { Light("00:00:00:00:00:%02X".format(it)) }
        lights.forEach { it.advertise() }
        lights.take(M.maxConnection).forEach { it.connect() }
        waitUntil { lights.take(M.maxConnection).all { it.written() != null } }
        // The extra light never got a GATT, because M does not connect more lights than
        // maxConnection.
        assertEquals(null, lights.last().gatt)

        lights[0].send(*M.FROM_LIGHT_WPAS)
        waitUntil { toastShown(R.string.Pairing_Status_Wrong_Password, lights[0]) }
        // After FROM_LIGHT_WPAS, the phone answers with FROM_PHONE_PSER and the wrong password
        // toast shows.
        assertTrue(lights[0].written()!!.contentEquals(M.FROM_PHONE_PSER))
        lights[1].send(*M.FROM_LIGHT_PSOK)
        lights[1].send(0x03, 'I'.code.toByte(), 10, 0, 0)
        waitUntil { toastShown(R.string.Pairing_Status_No_IP, lights[1]) }

        // With places freed, the light seen again is paired too; a known light is not connected twice.
        lights.last().advertise()
        lights[2].advertise()
        // The first two lights have ended, which frees places, so the light advertised again is
        // connected.
        lights.last().connect()
        waitUntil { lights.last().written() != null }
        // lights[2] is still connected and advertised again, but M opened no second GATT for it.
        assertEquals(1, shadowOf(lights[2].device).bluetoothGatts.size)
    }

    @Test
    fun bluetoothOffIsAskedForInPairingOnlyAndAnErrorWhileSearchingEndsTheSearch() {
        listOf(appAdapter, adapter).forEach { shadowOf(it).setEnabled(false) }
        // With Bluetooth off, the main screen starts nothing for a result; only pairing asks for
        // Bluetooth.
        assertEquals(null, shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().pause().get()).nextStartedActivityForResult)
        openTutorial(0)
        view<View>(R.id.btnMyLightArePulsing).performClick()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(pairing).nextStartedActivityForResult.intent.action)
        // The first attempt is cleared before Bluetooth is turned back on.
        M.stopPairing()

        listOf(appAdapter, adapter).forEach { shadowOf(it).setEnabled(true) }
        startSearch()
        shadowOf(adapter).setEnabled(false)
        // Turning the adapter off and broadcasting STATE_OFF while searching ends the search with
        // the Bluetooth off toast.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        waitUntil { ShadowToast.showedToast(Wiz.getString(R.string.Pairing_Ble_Error_Bluetooth_Off)) }
        shadowOf(adapter).setEnabled(true)
        startSearch() // a new tap starts a new search
    }

    @Test
    fun retroconnectorStepsNotPulsingAndFaq() {
        // Type 1 shows retroconnector steps and its own process layout instead of the default one.
        openTutorial(1)
        assertEquals(Wiz.getString(R.string.Retroconnector_Button_Pairing_Instruction_One), view<TextView>(R.id.tvStepOne).text)
        assertEquals(View.GONE, view<View>(R.id.llPairingProcess).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.llRCPairingProcess).visibility)
        view<View>(R.id.tv_retroconnector_faq).performClick()
        val faq = shadowOf(pairing).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, faq.action)
        // The FAQ opens as a view intent whose URL contains "retroconnector".
        assertTrue(faq.dataString!!.contains("retroconnector"))
        view<View>(R.id.tvMyLightNotPulsing).performClick()
        val howTo = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(Wiz.getString(R.string.Pairing_Not_Pulsing_Message), howTo.text.toString())
    }
}
