package com.draratra.wiz.front.activities.account

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.draratra.wiz.R
import com.draratra.wiz.analytic.AnalyticEvents
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.front.activities.main.MainActivity
import com.draratra.wiz.front.activities.usermgmt.selectionmode.ModeSelectionActivity
import com.draratra.wiz.front.customviews.customfont.TaoLoginLogoutButton
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.createHome
import com.draratra.wiz.lamp
import com.draratra.wiz.startStandIns
import com.draratra.wiz.stubs.server.StandInServer
import com.draratra.wiz.stubs.signin.SignInStandInActivity
import com.draratra.wiz.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: StandInServer
    private lateinit var main: MainActivity

    @Before
    fun start() {
        server = startStandIns()
        Robolectric.buildActivity(ModeSelectionActivity::class.java).setup()
        waitUntil { UserManager.getInstance().localCurrentUser != null }
        createHome("Home")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ListView>(R.id.lvSideMenu).performItemClick(null, 1, 0)
        waitUntil { main.findViewById<View>(R.id.switchAnalytics) != null }
    }

    @After
    fun stop() = server.stop()

    private fun button(id: Int) = main.findViewById<TaoLoginLogoutButton>(id)
    /**
     * The button's visible caption is taken from the first child of its rlContainer, which is
     * expected to be a TextView.
     */
    private fun label(id: Int) = (button(id).rlContainer!!.getChildAt(0) as TextView).text.toString()
    /**
     * Only the most recent dialog is seen, so message() and the button taps apply to whatever
     * dialog appeared last.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Taps [id], then plays the sign-in stand-in the app starts: Sign in, or Back. */
    private fun signIn(id: Int, ok: Boolean) {
        Thread.sleep(350) // taps closer than 300 ms apart are dropped
        main.findViewById<View>(id).performClick()
        // The tap may start the sign-in activity later, so the test waits for the pending intent
        // before popping it.
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        val started = shadowOf(main).nextStartedActivityForResult
        val standIn = Robolectric.buildActivity(SignInStandInActivity::class.java, started.intent).setup().get()
        if (ok) standIn.findViewById<Button>(android.R.id.button1).performClick() else standIn.onBackPressed()
        shadowOf(main).receiveResult(started.intent, shadowOf(standIn).resultCode, shadowOf(standIn).resultIntent)
    }

    @Test
    fun signInLinkAnalyticsUnlinkAndDelete() {
        assertEquals("Sign in with Google", label(R.id.btnLoginGoogle))
        signIn(R.id.btnLoginGoogle, true)
        // Both the login flag and a dialog are awaited, because the linked message comes in a
        // dialog after the login state changes.
        waitUntil { UserManager.getInstance().loggedInWithGoogle() && ShadowDialog.getLatestDialog() != null }
        assertEquals("Your Google account is now linked to this account.", message())
        assertEquals("Signed in with Google", label(R.id.btnLogoutGoogle))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llBackupButton).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.llLogoffButton).visibility)

        // the switch follows the user's flag; off, no event reaches the server
        val switch = main.findViewById<SwitchCompat>(R.id.switchAnalytics)
        // The switch starts checked, following the user's analytics flag.
        assertTrue(switch.isChecked)
        val event = mapOf("data" to "{\"mac\":\"a8bb50000001\"}")
        Wiz.analyticManager.send(AnalyticEvents.PAIRING_START, event)
        // While analytics is on, the event is recorded by the server as a pairing record.
        waitUntil { server.pairingRecords.size == 1 }
        switch.performClick()
        waitUntil { !UserManager.getInstance().localCurrentUser!!.isAnalyticsEnabled }
        Wiz.analyticManager.send(AnalyticEvents.PAIRING_START, event)
        // Absence cannot be waited for, so the test sleeps a fixed time and then checks that the
        // count is still 1.
        Thread.sleep(300)
        assertEquals(1, server.pairingRecords.size)

        // This sign-in goes through the "addition" button, which links a second account to the
        // already signed-in user.
        signIn(R.id.btnAdditionLoginYandex, true)
        waitUntil { UserManager.getInstance().loggedInWithYandex() && message().contains("Yandex") }
        // The single server user lists both external accounts, in the order they were linked.
        assertEquals(listOf("google", "yandex"), server.users.single().json.getAsJsonArray("external_accounts").map { it.asString })

        // unlink asks first
        button(R.id.btnLogoutYandex).performClick()
        assertEquals("Do you want to log out?", message())
        // The positive button confirms the unlink; afterwards the Yandex addition button must show
        // again.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !UserManager.getInstance().loggedInWithYandex() && button(R.id.btnAdditionLoginYandex).visibility == View.VISIBLE }

        main.findViewById<View>(R.id.tvDeleteAccount).performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion is complete once the server has no users and main has started the mode
        // selection screen. generateSequence drains the started intents until one matches or the
        // queue returns null.
        waitUntil {
            server.users.isEmpty() && generateSequence { shadowOf(main).nextStartedActivity }
                .any { it.component?.className == ModeSelectionActivity::class.java.name }
        }
    }

    @Test
    fun cancelledSignInAndLogout() {
        // another page over the account page, then Back: the account page's new view works
        main.findViewById<ListView>(R.id.lvSideMenu).performItemClick(null, 4, 0)
        waitUntil { main.findViewById<View>(R.id.switchAnalytics) == null }
        main.onBackPressed()
        waitUntil { main.findViewById<View>(R.id.switchAnalytics) != null }
        signIn(R.id.btnLoginYandex, false)
        // The button container is enabled again after the cancelled sign-in, and the logout row
        // below stays hidden.
        waitUntil { button(R.id.btnLoginYandex).rlContainer!!.isEnabled }
        assertFalse(UserManager.getInstance().loggedInWithYandex())
        assertEquals(View.GONE, main.findViewById<View>(R.id.llLogoutButton).visibility)

        signIn(R.id.btnLoginYandex, true)
        waitUntil { UserManager.getInstance().loggedInWithYandex() && ShadowDialog.getLatestDialog() != null } // homes fetched again
        // The home id is read before logout, because afterwards currentHomeId is 0.
        val homeId = HomeManager.currentHomeId
        main.findViewById<View>(R.id.tvLogout).performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil {
            generateSequence { shadowOf(main).nextStartedActivity }
                .any { it.component?.className == ModeSelectionActivity::class.java.name }
        }
        // the phone is unregistered from the home that was current; the app starts over with no home
        waitUntil { lamp.registrations.any { !it.get("register").asBoolean && it.get("homeId").asInt == homeId } }
        assertEquals(0, HomeManager.currentHomeId)
    }
}
