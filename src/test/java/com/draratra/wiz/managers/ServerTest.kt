/*
 * Robolectric tests of the managers and REST API classes against the StandInServer. The first test
 * follows the normal path from app start to an anonymous user, a home and its rooms. The second
 * checks the answers to a refused request, to an error the server explains and to an unreachable
 * server. Outcome records which CommandCallback method ran and sets done in each of them, so
 * waitUntil ends on success, error or failure alike.
 */
package com.draratra.wiz.managers

import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.`in`.AndroidVersionInfo
import com.draratra.wiz.communication.dto.`in`.ErrorInDto
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.communication.dto.`in`.MigrationV2InDto
import com.draratra.wiz.communication.dto.out.MigrationV2OutDto
import com.draratra.wiz.communication.webservicemgmt.api.BaseRestAPI
import com.draratra.wiz.communication.webservicemgmt.api.StatusRestAPI
import com.draratra.wiz.communication.webservicemgmt.api.UserRestAPI
import com.draratra.wiz.data.entities.Store
import com.draratra.wiz.data.entities.WizUserEntity
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.front.activities.usermgmt.selectionmode.ModeSelectionActivity
import com.draratra.wiz.startStandIns
import com.draratra.wiz.utils.Constants
import com.draratra.wiz.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerTest {

    private class Outcome<T> : CommandCallback<T>() {
        var done = false
        var value: T? = null
        var error: Constants.WizStatusCode? = null
        var failure: String? = null
        override fun onSuccess(dto: T?) { value = dto; done = true }
        override fun onError(errorCode: Constants.WizStatusCode?) { error = errorCode; done = true }
        override fun onFailure(msg: String?) { failure = msg; done = true }
    }

    @Test
    fun fromTheStartAnonymousUserHomesAndStatus() {
        val server = startStandIns()
        try {
            // The flag is set before the app starts, so the status info read later must carry
            // migration_to_v2 as 1.
            server.setMigrationFlag(1)
            Robolectric.buildActivity(ModeSelectionActivity::class.java).setup()
            waitUntil { UserManager.getInstance().localCurrentUser != null }
            assertEquals(server.users.single().id, UserManager.getInstance().localCurrentUser?.id)
            assertTrue(UserManager.getInstance().isAnonymousAccount)
            waitUntil { StatusRestAPI.getInfo(AndroidVersionInfo::class)?.migrationToV2 == 1 }

            val created = Outcome<HomeInDto>().also { HomeManager.createHome("Flat", it) }
            waitUntil { created.done }
            val homeId = created.value!!.home!!.id!!
            // The room exists only on the server and the local homes are deleted, so the fetch
            // below must bring back both the home and the room.
            server.seedRoom(homeId, "Kitchen", 1)
            Wiz.homeDao.deleteAll()
            val fetched = Outcome<HomeInDto>().also { HomeManager.fetchAllHomes(it) }
            waitUntil { fetched.done }
            assertEquals("Flat", HomeManager.currentHome?.name)
            assertEquals(listOf("Kitchen"), Store.read { rooms.filter { it.homeId == homeId } }.map { it.name })
            // The creator is owner, since the server records role 0 for whoever creates a home.
            assertEquals(HomeUserRole.owner, UserManager.getInstance().homeUserRole)
        } finally {
            server.stop()
        }
    }

    @Test
    fun restErrorPaths() {
        val server = startStandIns()
        // Not signed in: the server refuses with a bare HTTP error.
        var status = 0
        UserRestAPI.getCurrentUser(object : BaseRestAPI.CallbackTaoAPI<WizUserEntity>() {
            override fun onError(errorCode: Int) { status = errorCode }
        })
        val home = Outcome<HomeInDto>().also { HomeManager.fetchAllHomes(it) }
        waitUntil { status != 0 && home.done }
        assertEquals(401, status)
        assertEquals(Constants.WizStatusCode.SERVER_ERROR, home.error)

        // An error the server explains reaches onFailure with its message.
        UserManager.getInstance().signInAnonymouslyIfNeeded()
        waitUntil { UserManager.getInstance().localCurrentUser != null }
        // "NOPE" matches no invite, and the server's message must reach onFailure as it stands.
        val join = Outcome<HomeInDto>().also { HomeManager.joinHome("NOPE", it) }
        waitUntil { join.done }
        assertEquals("This invitation code is not valid", join.failure)

        // Unreachable server.
        server.stop()
        // With the server stopped, the call ends in onFailure; the test passes once any non-null
        // ErrorInDto arrives.
        var failure: ErrorInDto? = null
        UserRestAPI.migrateV2Code(MigrationV2OutDto("ab"), object : BaseRestAPI.CallbackTaoAPI<MigrationV2InDto>() {
            override fun onFailure(errorInDto: ErrorInDto?) { failure = errorInDto }
        })
        waitUntil { failure != null }
    }
}
