/*
 * Robolectric tests of the app's first start: the terms of use, the first page's Join and New home
 * buttons, joining by invite code, signing in, the developer options and the main screen's rooms.
 * Each test starts the StandInServer, resets the terms flag, then calls launch, which builds
 * ModeSelectionActivity and waits for a local user. Activities that ModeSelectionActivity starts
 * are only recorded by Robolectric, so helpers such as terms and mainOpened take the recorded
 * intents and build those activities. After each test the imported lamp and the server are
 * stopped.
 */
package com.draratra.wiz.front.activities.usermgmt

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.data.entities.Store
import com.draratra.wiz.front.activities.main.MainActivity
import com.draratra.wiz.front.activities.usermgmt.selectionmode.ModeSelectionActivity
import com.draratra.wiz.front.activities.usermgmt.selectionmode.TermOfUseActivity
import com.draratra.wiz.front.customviews.webview.WizWebView
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.lamp
import com.draratra.wiz.createHome
import com.draratra.wiz.startStandIns
import com.draratra.wiz.stubs.server.StandInServer
import com.draratra.wiz.stubs.signin.SignInStandInActivity
import com.draratra.wiz.utils.Environment
import com.draratra.wiz.waitUntil
import com.google.gson.JsonParser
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private lateinit var server: StandInServer
    private lateinit var start: ModeSelectionActivity

    @Before
    fun standIns() {
        server = startStandIns()
        TermOfUseActivity.termOfUseAcknowledge = false // a new user (the companion outlives one test)
    }

    @After
    fun stop() {
        lamp.stop()
        server.stop()
    }

    /**
     * Each call builds a new ModeSelectionActivity and replaces start, so helpers read from the
     * newest launch.
     */
    private fun launch() {
        start = Robolectric.buildActivity(ModeSelectionActivity::class.java).setup().get()
        waitUntil { UserManager.getInstance().localCurrentUser != null }
    }

    /**
     * Looks in start unless another activity is passed, so the same helper serves the terms and
     * main screens.
     */
    private fun <T : View> view(id: Int, activity: Activity = start): T = activity.findViewById(id)
    /**
     * createdFromResId gives the drawable resource that the Join button's background came from, so
     * the highlight can be checked by resource id.
     */
    private fun joinBackground() = shadowOf(view<Button>(R.id.btnJoinHome).background).createdFromResId
    private fun mainOpened(): MainActivity {
        // ModeSelectionActivity finishes when it opens the main screen. The recorded starts are
        // drained in order, skipping others such as the terms, until the one for MainActivity,
        // which is then built; if there is none, first throws and the test fails.
        waitUntil { start.isFinishing }
        val intent = generateSequence { shadowOf(start).nextStartedActivity }.first { it.component?.className == MainActivity::class.java.name }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Depth-first search for the first EditText in a view tree, used to reach the input of the
     * join dialog without knowing its id.
     */
    private fun View.editText(): EditText? = this as? EditText
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }

    /**
     * The next start recorded for a result from start must be the terms; TermOfUseActivity is
     * built from that intent.
     */
    private fun terms(): TermOfUseActivity = Robolectric.buildActivity(TermOfUseActivity::class.java,
        shadowOf(start).nextStartedActivityForResult.intent).setup().get()

    @Test
    fun firstStartShowsTermsThatAreAcknowledgedOnlyAtThePageEnd() {
        launch()
        val terms = terms()
        val acknowledge = view<Button>(R.id.btn_acknowledge, terms)
        // Acknowledge starts disabled, and in this test a scroll of the web view to y 10 is what
        // enables it.
        assertFalse(acknowledge.isEnabled)
        view<WizWebView>(R.id.wv_ToU, terms).scrollTo(0, 10)
        assertTrue(acknowledge.isEnabled)
        // Acknowledging finishes the terms, stores true under last_term_of_use_acknowledge, and
        // needShowTerms then gives false.
        acknowledge.performClick()
        assertTrue(terms.isFinishing)
        assertTrue(Wiz.sSharedPreferences.getBoolean("last_term_of_use_acknowledge", false))
        assertFalse(TermOfUseActivity.needShowTerms())
    }

    @Test
    fun skippingOrLeavingTheTermsStoresThemAsNotAgreed() {
        launch()
        val skipped = terms()
        // Skip finishes the terms without agreeing.
        view<View>(R.id.btn_skip, skipped).performClick()
        createHome("Home")
        launch() // not agreed: the next start shows them again, even with a home, then the main screen
        val left = terms()
        // Back is the second way to leave; both ways must finish the terms, store false and keep
        // needShowTerms true.
        left.onBackPressed()
        listOf(skipped, left).forEach { assertTrue(it.isFinishing) }
        // The default of true makes this check fail if nothing was stored, so passing shows that
        // false was written.
        assertFalse(Wiz.sSharedPreferences.getBoolean("last_term_of_use_acknowledge", true))
        assertTrue(TermOfUseActivity.needShowTerms())
        // start stays open until the terms' result arrives; receiveResult passes on the code from
        // the left terms, after which the main screen must open.
        assertFalse(start.isFinishing)
        shadowOf(start).receiveResult(left.intent, shadowOf(left).resultCode, null)
        mainOpened()
    }

    @Test
    fun firstPageHighlightsJoinWhenALampAnswersAndCreatesAHome() {
        launch()
        // The Join button switches to the highlight drawable once a lamp answers.
        waitUntil { joinBackground() == R.drawable.first_page_button_highlight }
        view<Button>(R.id.btnNewHome).performClick()
        waitUntil { start.findViewById<View>(R.id.et_home_name) != null }
        // The typed name must become both the main screen's title and the current home's name.
        view<EditText>(R.id.et_home_name).setText("Casa")
        view<Button>(R.id.btn_create).performClick()
        val main = mainOpened()
        assertEquals("Casa", main.title)
        assertEquals("Casa", HomeManager.currentHome?.name)
    }

    @Test
    fun joinIsNotHighlightedWhenNoLampAnswers() {
        // The lamp is stopped before launch, so after the pause the Join button must still have
        // the plain background.
        lamp.stop()
        launch()
        Thread.sleep(2500)
        waitUntil { true }
        assertEquals(R.drawable.first_page_button, joinBackground())
    }

    @Test
    fun anEmptyHomeNameAndAWrongInviteCodeAreRefusedAndAGoodCodeJoinsThatHome() {
        // Seeding holds the server's own lock, the same one its request handling takes, so the
        // lists do not change while a request is served.
        synchronized(server) {
            // Home 900 belongs to another owner, and GOOD1 invites to it with role 2; the test
            // user becomes a member only by joining.
            server.homes.add(JsonParser.parseString("""{"id":900,"name":"Their home","owner_id":900}""").asJsonObject)
            server.invites.add(JsonParser.parseString("""{"home_id":900,"code":"GOOD1","role_id":2}""").asJsonObject)
        }
        launch()
        // Opens the join dialog, types the code into its first EditText and confirms.
        fun join(code: String) {
            view<Button>(R.id.btnJoinHome).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.window!!.decorView.editText()!!.setText(code)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        join("WRONG")
        // The server's message for an unknown code reaches the user as a toast, and no home
        // becomes current, so currentHomeId stays 0.
        waitUntil { ShadowToast.getTextOfLatestToast() == "This invitation code is not valid" }
        assertEquals(0, HomeManager.currentHomeId)

        view<Button>(R.id.btnNewHome).performClick()
        waitUntil { start.findViewById<View>(R.id.btn_create) != null }
        // Create with no name typed is refused with a toast, and no home is created.
        view<Button>(R.id.btn_create).performClick()
        assertEquals(start.getString(R.string.Onboarding_HomeName_Empty), ShadowToast.getTextOfLatestToast())
        assertEquals(0, HomeManager.homesCount)

        // Back returns to the first page, so the Join button is there again.
        start.onBackPressed()
        waitUntil { start.findViewById<View>(R.id.btnJoinHome) != null }
        // GOOD1 adds the user to home 900, which becomes current and gives the main screen its
        // title.
        join("GOOD1")
        assertEquals("Their home", mainOpened().title)
        assertEquals(900, HomeManager.currentHomeId)
    }

    @Test
    fun signingInFetchesTheUsersHomesAndOpensTheMainScreen() {
        launch()
        // The terms start is taken off the recorded list first, so the peek below only sees the
        // sign-in start.
        shadowOf(start).nextStartedActivityForResult // the terms
        val userId = UserManager.getInstance().localCurrentUser!!.id
        // The home and a role 0 membership are seeded for the local user's id, so the fetch after
        // sign-in returns "Saved home".
        synchronized(server) {
            server.homes.add(JsonParser.parseString("""{"id":901,"name":"Saved home","owner_id":$userId}""").asJsonObject)
            server.homeUsers.add(JsonParser.parseString("""{"id":902,"home_id":901,"user_id":$userId,"role_id":0}""").asJsonObject)
        }
        view<View>(R.id.tvSignIn).performClick()
        waitUntil { start.findViewById<View>(R.id.btnLoginGoogle)?.visibility == View.VISIBLE }
        view<View>(R.id.btnLoginGoogle).performClick()
        waitUntil { shadowOf(start).peekNextStartedActivityForResult() != null }
        val started = shadowOf(start).nextStartedActivityForResult
        // The sign-in screen is built from the recorded intent; its button1 sets the result that
        // is then handed back to start.
        val signIn = Robolectric.buildActivity(SignInStandInActivity::class.java, started.intent).setup().get()
        signIn.findViewById<Button>(android.R.id.button1).performClick()
        shadowOf(start).receiveResult(started.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        assertEquals("Saved home", mainOpened().title)
        assertTrue(UserManager.getInstance().loggedInWithGoogle())
    }

    @Test
    fun versionLabelAndDeveloperOptionsSwitchTheEnvironment() {
        launch()
        val version = view<TextView>(R.id.tvVersion)
        assertTrue(version.text.startsWith("1.28.0(671)R"))
        val options = view<View>(R.id.tvDeveloperOptions)
        // Six taps leave the options hidden and the seventh shows them, so the threshold is
        // exactly seven taps.
        repeat(6) { version.performClick() }
        assertEquals(View.GONE, options.visibility)
        version.performClick()
        assertEquals(View.VISIBLE, options.visibility)
        options.performClick()
        val content = ShadowDialog.getLatestDialog()
        // Environments are listed in the enum's order, so STAGING's ordinal is its row.
        content.findViewById<ListView>(R.id.lvEnvironments).performItemClick(null, Environment.STAGING.ordinal, 0)
        assertEquals(Environment.STAGING, Environment.curEnvironment)
        // Row 1 of the actions list stores TURN_OFF as default_next_action.
        content.findViewById<ListView>(R.id.lvActions).performItemClick(null, 1, 0)
        assertEquals("TURN_OFF", Wiz.sSharedPreferences.getString("default_next_action", null))
    }

    @Test
    fun mainScreenListsRoomsAndARoomIconChangeSurvivesARestart() {
        launch()
        // The terms are acknowledged so that the next launch no longer shows them.
        terms().let { view<WizWebView>(R.id.wv_ToU, it).scrollTo(0, 10); view<Button>(R.id.btn_acknowledge, it).performClick() }
        createHome("Home")
        // The room exists only on the server, so the main screen can only list it once the
        // relaunch has fetched it.
        val roomId = server.seedRoom(HomeManager.currentHomeId, "Kitchen")
        launch() // the next start goes straight to the main screen
        val main = mainOpened()
        val rooms = view<ListView>(R.id.lvRooms, main)
        waitUntil { rooms.adapter.count == 1 }
        assertEquals("Kitchen", (rooms.adapter.getView(0, null, rooms) as TextView).text.toString())
        // The lamp must have received a registration with register true for the current home.
        waitUntil { lamp.registrations.any { it.get("register").asBoolean && it.get("homeId").asInt == HomeManager.currentHomeId } }

        rooms.performItemClick(null, 0, 0)
        waitUntil { main.findViewById<View>(R.id.gvRoomIcons) != null }
        // Grid item 1 sets type id 1, which must reach both the local room and the server's room
        // record.
        view<GridView>(R.id.gvRoomIcons, main).performItemClick(null, 1, 0)
        waitUntil { Wiz.roomDao.getById(roomId)?.typeId == 1 }
        assertEquals(1, synchronized(server) { server.rooms.first().get("type_id").asInt })
        // After Store.load reads from the app's files directory, the room must still have type id
        // 1.
        Store.load(main.filesDir)
        assertEquals(1, Wiz.roomDao.getById(roomId)?.typeId)
    }
}
