package com.draratra.wiz.front.activities.migration

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.dto.`in`.AndroidVersionInfo
import com.draratra.wiz.communication.webservicemgmt.api.StatusRestAPI
import com.draratra.wiz.front.activities.settings.SettingsActivity
import com.draratra.wiz.front.activities.usermgmt.selectionmode.ModeSelectionActivity
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.createHome
import com.draratra.wiz.startStandIns
import com.draratra.wiz.stubs.server.StandInServer
import com.draratra.wiz.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    private lateinit var server: StandInServer
    private lateinit var migration: MigrationActivity
    /**
     * Recomputed on every read from the resource colour; error texts are compared against it to
     * tell whether a rule is flagged.
     */
    private val red get() = ResourcesCompat.getColor(Wiz.getResources(), R.color.settings_danger_red, null)

    /** From the start, with the server's migration flag set: Settings shows the card, which opens the options. */
    @Before
    fun start() {
        server = startStandIns()
        server.setMigrationFlag(1)
        Robolectric.buildActivity(ModeSelectionActivity::class.java).setup()
        // Setup waits for both the local user and the status API's Android version info before
        // creating a home and opening Settings.
        waitUntil { UserManager.getInstance().localCurrentUser != null && StatusRestAPI.getInfo(AndroidVersionInfo::class) != null }
        createHome("Home")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitUntil { settings.findViewById<View>(R.id.cv_migration)?.visibility == View.VISIBLE }
        settings.findViewById<View>(R.id.btn_migration_start).performClick()
        // Settings only records the intent it started, so the migration activity is built by hand
        // from that intent.
        migration = Robolectric.buildActivity(MigrationActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        click(R.id.btnManualStart)
        click(R.id.btn_Start)
        waitUntil { migration.findViewById<View>(R.id.btn_next)?.isShown == true }
    }

    @After
    fun stop() = server.stop()

    private fun <T : View> view(id: Int) = migration.findViewById<T>(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun click(id: Int) {
        waitUntil { migration.findViewById<View>(id)?.isShown == true }
        view<View>(id).performClick()
        // Idling runs the work that the click posted to the main looper before the caller checks
        // any state.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types the code twice and taps Next (taps closer than 400 ms apart are dropped). */
    private fun enter(code: String, again: String = code) {
        // again defaults to code, so a single argument fills both fields with the same text.
        view<EditText>(R.id.et_create_code).setText(code)
        view<EditText>(R.id.et_reenter_code).setText(again)
        Thread.sleep(450)
        click(R.id.btn_next)
    }

    /**
     * Lower-case hex, two digits per byte, of the SHA-256 of the string's UTF-8 bytes. The test
     * expects the server to hold this digest, not the typed code.
     */
    private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun manualCodeCopyAndDone() {
        enter("secret1")
        waitUntil { view<View>(R.id.layout_copy).isShown }
        assertEquals(listOf(sha256("secret1")), server.migrations.map { it.secret })
        assertEquals(server.migrations.single().code, text(R.id.tv_code))
        // The countdown starts at 300 and drops once a second: after 2 s of looper time it reads
        // 300 - 2 = 298.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(Wiz.getString(R.string.Migration_V2_Cloud_Key_Expired_Time).format(298), text(R.id.tv_count_down))

        click(R.id.iv_copy)
        val clipboard = migration.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(server.migrations.single().code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        click(R.id.btn_done)
        waitUntil { migration.findViewById<View>(R.id.tv_instruction_step_4)?.isShown == true }
        assertEquals(Wiz.getString(R.string.Migration_V2_Instruction_Step_Four_Manual), text(R.id.tv_instruction_step_4))
    }

    @Test
    fun codeRulesExpiryAndServerError() {
        // A four-character code marks only the first field red, while five characters with a
        // mismatched re-entry mark only the second field.
        enter("abcd")
        assertEquals(red, view<TextView>(R.id.tv_create_error).currentTextColor)
        assertNotEquals(red, view<TextView>(R.id.tv_reenter_error).currentTextColor)
        enter("abcde", "abcdx")
        assertNotEquals(red, view<TextView>(R.id.tv_create_error).currentTextColor)
        assertEquals(red, view<TextView>(R.id.tv_reenter_error).currentTextColor)
        // Neither rejected entry reached the server.
        assertEquals(0, server.migrations.size)

        enter("abcde")
        waitUntil { view<View>(R.id.layout_copy).isShown }
        // Moving 301 s ahead passes the 300 s countdown, so the screen shows the expired error and
        // hides Done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301))
        assertEquals(Wiz.getString(R.string.Migration_V2_Cloud_Key_Expired_Error), text(R.id.tv_count_down))
        assertEquals(View.GONE, view<View>(R.id.btn_done).visibility)
        // Generate returns to the input layout, so a new code can be entered.
        click(R.id.btn_generate)
        assertEquals(View.VISIBLE, view<View>(R.id.layout_input).visibility)
        assertEquals(View.GONE, view<View>(R.id.layout_copy).visibility)

        // A base URL of local port 1 makes the request fail. commit() writes synchronously, so the
        // next request already uses this URL.
        Wiz.sSharedPreferences.edit().putString("api_base_url", "http://127.0.0.1:1/").commit()
        enter("abcde")
        waitUntil { ShadowToast.getTextOfLatestToast() == Wiz.getString(R.string.MyLights_Message_Web_Connection_Error) }
        // After the connection error toast, the input stays visible so the user can retry.
        assertEquals(View.VISIBLE, view<View>(R.id.layout_input).visibility)

        // The server URL is restored, and the same code then succeeds.
        Wiz.sSharedPreferences.edit().putString("api_base_url", server.url).commit()
        enter("abcde")
        waitUntil { view<View>(R.id.layout_copy).isShown }
        assertEquals(View.VISIBLE, view<View>(R.id.btn_done).visibility) // the new code can be finished
    }
}
