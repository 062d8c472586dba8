/*
 * Robolectric tests that drive the Settings screen end to end against the StandInServer, which is
 * created before each test and stopped after it. Each test first calls openSettings. It starts the
 * app at ModeSelectionActivity, can link an account, creates homes through HomeManager, then opens
 * SettingsActivity from the intent that MainActivity's side menu recorded. Every view helper reads
 * the activity field set there, so openSettings must run before them. Actions go through views,
 * and results are checked both on screen and in the server's JSON records, with waitUntil covering
 * the asynchronous calls in between.
 */
package com.draratra.wiz.front.activities.settings

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.ExternalAccountLinkUserInDto
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.communication.webservicemgmt.api.BaseRestAPI
import com.draratra.wiz.communication.webservicemgmt.api.ExternalAccountRestAPI
import com.draratra.wiz.data.entities.WizUserEntity
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.front.activities.account.content_fragment.AccountContentFragment
import com.draratra.wiz.front.activities.main.MainActivity
import com.draratra.wiz.front.activities.members.C_member_invite.MembersInviteContentFragment
import com.draratra.wiz.front.activities.members.adapters.MembersRVAdapter
import com.draratra.wiz.front.activities.myhomes.content_fragments.HomesListingContentFragment
import com.draratra.wiz.front.activities.settings.content_fragments.SettingsFragment
import com.draratra.wiz.front.activities.usermgmt.selectionmode.ModeSelectionActivity
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.startStandIns
import com.draratra.wiz.stubs.server.StandInServer
import com.draratra.wiz.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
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
class SettingsTest {
    private lateinit var server: StandInServer
    private lateinit var activity: SettingsActivity

    @Before
    fun start() {
        server = startStandIns()
    }

    @After
    fun stop() {
        // runCatching keeps any exception from this stop out of the teardown, such as in the test
        // that has already stopped the server itself.
        runCatching { server.stop() }
    }

    /**
     * Turns a callback-style manager call into a blocking one: the request gets a CommandCallback
     * whose onSuccess sets done, and waitUntil holds until it is set. Only onSuccess is
     * overridden, so an error or failure answer never sets done.
     */
    private fun <T> call(request: (CommandCallback<T>) -> Unit) {
        var done = false
        request(object : CommandCallback<T>() {
            override fun onSuccess(dto: T?) {
                done = true
            }
        })
        waitUntil { done }
    }

    /** A new user at the app's start, with homes of their own; Settings opens from the side menu. */
    private fun openSettings(vararg homes: String, signedIn: Boolean = false) {
        // The app starts at ModeSelectionActivity, and the test waits for UserManager to hold a
        // local user before creating any home, so the homes are created by that user.
        Robolectric.buildActivity(ModeSelectionActivity::class.java).setup()
        waitUntil { UserManager.getInstance().localCurrentUser != null }
        // Linking comes before the homes are created, so they are made after the account is
        // linked.
        if (signedIn) signIn()
        // Homes are created one at a time, each awaited; the delete test shows that with several
        // names the last one created ends up current.
        homes.forEach { name -> call<HomeInDto> { HomeManager.createHome(name, it) } }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Item 0 of the side menu starts SettingsActivity; under Robolectric the start is only
        // recorded, and the next line takes that intent from MainActivity's shadow.
        main.findViewById<ListView>(R.id.lvSideMenu).performItemClick(null, 0, 0)
        // Building from the recorded intent gives SettingsActivity whatever extras MainActivity
        // put in it.
        activity = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The home name is filled in asynchronously; waiting for it to equal
        // HomeManager.currentHome's name means the page has loaded before a test acts.
        waitUntil { text(R.id.tvHomeName) == HomeManager.currentHome?.name }
    }

    /**
     * Links a Google account through ExternalAccountRestAPI and waits for its onSuccess; the
     * StandInServer accepts any non-empty token. The current user is then fetched again so that
     * UserManager reflects the linked account.
     */
    private fun signIn() {
        var linked = false
        ExternalAccountRestAPI.linkExternalAccount("google", "token", object : BaseRestAPI.CallbackTaoAPI<ExternalAccountLinkUserInDto>() {
            override fun onSuccess(obj: ExternalAccountLinkUserInDto?) {
                linked = true
            }
        })
        waitUntil { linked }
        call<WizUserEntity> { UserManager.getInstance().getCurrentUser(it) }
    }

    private fun <V : View> view(id: Int): V = activity.findViewById(id)
    /**
     * Gives null when the view is not on screen, so waits can poll it while pages are being
     * switched.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()
    private fun click(id: Int) = view<View>(id).performClick()
    /**
     * The fragment now in content_frame tells which settings page is showing.
     */
    private fun page() = activity.supportFragmentManager.findFragmentById(R.id.content_frame)
    /**
     * The server's record for HomeManager.currentHomeId; single fails the test if there is no such
     * record or more than one.
     */
    private fun home() = server.homes.single { it.get("id").asInt == HomeManager.currentHomeId }
    /**
     * Presses a button of the newest dialog, which must be an AppCompat AlertDialog or the cast
     * fails.
     */
    private fun clickDialog(button: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()

    private fun pullToRefresh() {
        // SwipeRefreshLayout has no public getter for its refresh listener, so the private
        // mListener field is read by reflection and its onRefresh is called directly.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        view<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true // as the gesture does
        (field.get(view(R.id.swipeRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Opens the name editor from its row, types the name and sends IME_ACTION_DONE; that editor
     * action is what submits the name.
     */
    private fun rename(name: String) {
        click(R.id.rlNameDisplay)
        view<EditText>(R.id.et_name).setText(name)
        view<EditText>(R.id.et_name).onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /**
     * Binds each adapter position into a new ViewHolder of view type 0 instead of reading laid-out
     * rows. Holders are made anew on each call, so a caller calls members() again to see later
     * data.
     */
    private fun members(): List<MembersRVAdapter.ViewHolder> {
        val rv = view<RecyclerView>(R.id.rvMembers)
        val adapter = rv.adapter as MembersRVAdapter
        return (0 until adapter.itemCount).map { adapter.createViewHolder(rv, 0).apply { adapter.bindViewHolder(this, it) } }
    }

    @Test
    fun settingsRenameTimeZoneAndSwitchesAreSavedOnTheServer() {
        openSettings("Home")
        // A rename must reach the editor row, the page header and the server's home record.
        rename("Loft")
        waitUntil { text(R.id.tvName) == "Loft" && text(R.id.tvHomeName) == "Loft" }
        assertEquals("Loft", home().get("name").asString)

        // The row is kept before leaving the page, so that the check on it below reads the old
        // view after the page has been replaced.
        val timeZoneRow = view<TextView>(R.id.tvTimeZone)
        click(R.id.rlTimeZone)
        // The search item is added to the toolbar only once the time zone page is up, so the test
        // waits for it before taking the SearchView.
        waitUntil { activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search) != null }
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView
        // Submitting "Paris" must leave exactly one zone, which is then the only item clicked.
        search.setQuery("Paris", true)
        val zones = view<ListView>(R.id.lvTimeZones)
        assertEquals(listOf("Europe/Paris"), (0 until zones.count).map { zones.getItemAtPosition(it) })
        zones.performItemClick(null, 0, 0)
        // Picking a zone returns to SettingsFragment, whose new row shows the zone that was also
        // saved on the server.
        waitUntil { page() is SettingsFragment && text(R.id.tvTimeZone) == "Europe/Paris" }
        assertEquals("Europe/Paris", home().get("timezone").asString)
        assertEquals("UTC", timeZoneRow.text.toString()) // the left page's rows stopped following the home

        // Each switch is awaited until both the server record and HomeManager.currentHome are
        // true, so the refresh below reloads values that are already saved.
        click(R.id.s_power_outage)
        waitUntil { home().get("power_outage").asBoolean && HomeManager.currentHome!!.powerOutage }
        click(R.id.s_udp_security)
        waitUntil { home().get("udp_security").asBoolean && HomeManager.currentHome!!.udpSecurity }
        // After a refresh both switches must still be checked, so the reload reads back the saved
        // values.
        pullToRefresh()
        waitUntil { !view<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
        assertTrue(view<SwitchCompat>(R.id.s_power_outage).isChecked && view<SwitchCompat>(R.id.s_udp_security).isChecked)
        activity.onBackPressed() // back to the main screen, not the side menu
        assertTrue(activity.isFinishing)
    }

    @Test
    fun inviteForAnnaAsGuestIsSharedAndAfterJoiningHerRoleChanges() {
        // Signed in, because without a linked account tvInvite leads to the account page instead
        // (see the anonymous test).
        openSettings("Home", signedIn = true)
        click(R.id.tvInvite)
        waitUntil { page() is MembersInviteContentFragment }
        view<EditText>(R.id.et_name).setText("Anna")
        // The spinner position equals the HomeUserRole id, so guest being preselected is checked
        // against guest.id.
        assertEquals(HomeUserRole.guest.id, view<android.widget.Spinner>(R.id.spinnerRole).selectedItemPosition)
        click(R.id.btnGenerateInvite)
        waitUntil { view<View>(R.id.rlCode).visibility == View.VISIBLE }
        // The code on screen must be the one the server stored for its single invite.
        val code = text(R.id.tvCode)!!
        assertEquals(code, server.invites.single().get("code").asString)
        click(R.id.ivShareIcon)
        // Sharing starts a chooser whose wrapped intent carries the code as EXTRA_TEXT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(code, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        click(R.id.tvCancel)
        // Back on settings, the invites list must hold the one pending invite; the safe calls
        // allow for the list not being on screen yet.
        waitUntil { page() is SettingsFragment && activity.findViewById<RecyclerView>(R.id.rvInvites)?.adapter?.itemCount == 1 }

        // joinAs makes a new server user redeem the code, which also removes the invite on the
        // server; only the refresh lets the app see the new member.
        server.joinAs("Anna", code)
        pullToRefresh()
        waitUntil { members().any { it.tvName.text == "Anna" } }
        val anna = members().single { it.tvName.text == "Anna" }
        assertEquals(Wiz.getString(R.string.Role_Guest), anna.spinnerRole.selectedItem)
        // The listener is called directly with the admin id as the position, as a selection on the
        // spinner would do.
        anna.spinnerRole.onItemSelectedListener!!.onItemSelected(anna.spinnerRole, null, HomeUserRole.admin.id, 0)
        waitUntil { anna.tvRole.text == Wiz.getString(R.string.Role_Admin) }
        // The role change must reach Anna's home user record on the server.
        assertEquals(HomeUserRole.admin.id, server.homeUsers.single { it.get("name").asString == "Anna" }.get("role_id").asInt)
    }

    @Test
    fun anonymousInviteEmptyNamesAndFailedSwitch() {
        openSettings("Home")
        click(R.id.tvInvite)
        // Without a linked account, tvInvite first shows a dialog whose positive button opens the
        // account page.
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil { page() is AccountContentFragment }
        activity.onBackPressed()
        // After signing in and going back, the settings page must show again, and inviting is then
        // allowed.
        signIn()
        waitUntil { page() is SettingsFragment }
        click(R.id.tvInvite)
        waitUntil { page() is MembersInviteContentFragment }
        // An empty invite name is refused with a toast, and the server gets no invite.
        click(R.id.btnGenerateInvite)
        assertEquals(Wiz.getString(R.string.Invite_Name_Empty), ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.invites.size)
        click(R.id.tvCancel)
        waitUntil { page() is SettingsFragment && activity.findViewById<View>(R.id.rlNameDisplay) != null }

        // A name of spaces alone counts as empty, and the server's home name stays "Home".
        rename("  ")
        assertEquals(Wiz.getString(R.string.Settings_Name_Empty), ShadowToast.getTextOfLatestToast())
        assertEquals("Home", home().get("name").asString)

        // With the server stopped, turning on the power outage switch must show the general error
        // toast and leave the switch unchecked.
        server.stop()
        click(R.id.s_power_outage)
        waitUntil { ShadowToast.getTextOfLatestToast() == Wiz.getString(R.string.Circadian_Update_Error_General) }
        assertTrue(!view<SwitchCompat>(R.id.s_power_outage).isChecked)
    }

    @Test
    fun deletingAHomeOpensTheHomesListAndTheLastOneTheFirstPage() {
        openSettings("First", "Second")
        // Deleting the current home, "Second" (the last created), while "First" remains opens the
        // homes list with only "First".
        click(R.id.llDeleteLocation)
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil { page() is HomesListingContentFragment }
        assertEquals(listOf("First"), server.homes.map { it.get("name").asString })
        // Choosing the remaining home makes it current and returns to settings.
        view<ListView>(R.id.lvHomes).performItemClick(null, 0, 0)
        waitUntil { page() is SettingsFragment && text(R.id.tvHomeName) == "First" }

        // Deleting the last home finishes SettingsActivity and restarts ModeSelectionActivity.
        click(R.id.llDeleteLocation)
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil { activity.isFinishing }
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(ModeSelectionActivity::class.java.name, restart.component?.className)
        // Masking with NEW_TASK|CLEAR_TASK ignores any other flags: flags of
        // NEW_TASK|CLEAR_TASK|X, masked, equal the mask, while flags missing CLEAR_TASK would not.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertEquals(0, server.homes.size)
    }
}
