package com.draratra.wiz.front.activities.accessories

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draratra.wiz.R
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.front.activities.AboutWiz.AboutWizListPresenter
import com.draratra.wiz.front.activities.main.MainActivity
import com.draratra.wiz.front.activities.usermgmt.selectionmode.ModeSelectionActivity
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.createHome
import com.draratra.wiz.startStandIns
import com.draratra.wiz.stubs.server.StandInServer
import com.draratra.wiz.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccessoriesAndAboutTest {
    private lateinit var server: StandInServer
    private var homeId = 0

    @Before
    fun start() {
        server = startStandIns()
        // The mode selection screen is only set up here; the wait below blocks until it has
        // produced a local current user, and only then is a home created.
        Robolectric.buildActivity(ModeSelectionActivity::class.java).setup()
        waitUntil { UserManager.getInstance().localCurrentUser != null }
        homeId = createHome("Home")
    }

    @After
    fun stop() = server.stop()

    /** MainActivity with the side menu entry at [entry] opened; returns the list with [listId]. */
    private fun openFromSideMenu(entry: Int, listId: Int): Pair<MainActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The click passes a null view and id 0, so only the position matters: the tests use 3 for
        // the accessories page and 4 for the about page.
        main.findViewById<ListView>(R.id.lvSideMenu).performItemClick(null, entry, 0)
        waitUntil { main.findViewById<View>(listId) != null }
        val list = main.findViewById<RecyclerView>(listId)
        // Without a window, the RecyclerView creates no child views until it is measured and laid
        // out. The 1000 by 4000 box is large enough to hold every row the tests read.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return main to list
    }

    /**
     * Collects the shown text of each laid-out row. A row that is itself a TextView gives its own
     * text, and any other row gives its tvAccessoryName. Rows with neither are dropped by
     * mapNotNull, which is why a list can have more items than texts.
     */
    private fun RecyclerView.texts() = (0 until childCount).mapNotNull {
        (getChildAt(it) as? TextView ?: getChildAt(it).findViewById<TextView?>(R.id.tvAccessoryName))?.text?.toString()
    }

    @Test
    fun accessoriesListsRoomsWithTheirAccessoriesByNameWithoutVirtualOnes() {
        val kitchen = server.seedRoom(homeId, "Kitchen")
        val bedroom = server.seedRoom(homeId, "Bedroom")
        // Hall gets no accessory, and the last argument is 0 only for "virtual"; the expected list
        // below leaves both of them out.
        server.seedRoom(homeId, "Hall")
        server.seedAccessory(homeId, bedroom, "switch", 1)
        server.seedAccessory(homeId, kitchen, "remote b", 1)
        server.seedAccessory(homeId, kitchen, "Remote A", 1)
        server.seedAccessory(homeId, kitchen, "virtual", 0)
        var fetched = false
        // The current home is fetched and the test waits for onSuccess before opening the page, so
        // the seeded rooms are already known when the list is built.
        HomeManager.fetchCurrentHome(object : CommandCallback<HomeInDto>() {
            override fun onSuccess(dto: HomeInDto?) { fetched = true }
        })
        waitUntil { fetched }

        val (_, list) = openFromSideMenu(3, R.id.rvAccessories)
        waitUntil { list.adapter!!.itemCount > 0 }
        // The layout done in openFromSideMenu ran while the adapter was still empty, so the list
        // is laid out again once items exist.
        list.layout(0, 0, 1000, 4000)
        // Kitchen's accessories come in name order regardless of case: "Remote A" comes before
        // "remote b", even though it was seeded after it.
        assertEquals(listOf("Kitchen", "Remote A", "remote b", "Bedroom", "switch"), list.texts())
        // Seven items but only five texts: each room is a type 1 row followed by its type 2
        // accessory rows and a type 3 row, and the type 3 rows give texts() nothing.
        assertEquals(listOf(1, 2, 2, 3, 1, 2, 3), (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) })
    }

    @Test
    fun aboutListsFiveLinksAndATapOpensTheLink() {
        val (main, list) = openFromSideMenu(4, R.id.rvAboutWizList)
        assertEquals(5, list.adapter!!.itemCount)
        // Row 3 shows the Google Play label from the string resource, compared in the activity's
        // own locale.
        assertEquals(R.string.SideMenu_Google_Play.let { main.getString(it) }, list.texts()[3])
        // Tapping row 2 is expected to start a view intent for the open source licenses URL;
        // nextStartedActivity takes that intent off the shadow's queue.
        list.getChildAt(2).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(AboutWizListPresenter.OPEN_SOURCE_LICENSES_URL, intent.dataString)
    }
}
