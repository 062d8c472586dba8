/*
 * Keeps the user's homes in local DAOs in step with the server and tracks which home is current.
 * Every REST call goes through relay, which turns the server's answer into a store update and
 * passes a result on to a CommandCallback. save writes a home together with its rooms,
 * accessories, users and lights. The current home id lives in shared preferences, with 0 meaning
 * none. setCurrentHome also pushes a signal that switches rx_currentHome to the new home's stream.
 * Calls that act on the current home read its id when they run.
 */
package com.draratra.wiz.managers

import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.`in`.ErrorInDto
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.communication.dto.`in`.InviteInDto
import com.draratra.wiz.communication.webservicemgmt.api.BaseRestAPI
import com.draratra.wiz.communication.webservicemgmt.api.HomeRestAPI
import com.draratra.wiz.communication.webservicemgmt.api.RoomRestAPI
import com.draratra.wiz.data.dao.HomeUserDao
import com.draratra.wiz.data.dao.LightDao
import com.draratra.wiz.data.entities.WizHomeEntity
import com.draratra.wiz.data.entities.WizHomeUserEntity
import com.draratra.wiz.data.entities.WizRoomEntity
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.utils.Constants
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject

/** The user's homes, kept in the store in step with the server; the current one's id is a preference. */
object HomeManager {
    private const val PREF_CURRENT_HOME = "current_home_id"
    /**
     * Emits only a signal, and the id is read from preferences again on each emission. Because it
     * starts with a value, rx_currentHome emits the current home to a new subscriber at once.
     */
    private val currentHomeChanges = BehaviorSubject.createDefault(Unit)

    val currentHomeId: Int get() = Wiz.sSharedPreferences.getInt(PREF_CURRENT_HOME, 0)
    /**
     * 0 counts as no home, so the DAO is never asked for id 0.
     */
    val currentHome: WizHomeEntity? get() = currentHomeId.takeIf { it != 0 }?.let { Wiz.homeDao.getById(it) }
    val homes: List<WizHomeEntity> get() = Wiz.homeDao.getAll()
    val homesCount: Int get() = Wiz.homeDao.count().toInt()
    /**
     * Null without a current home; otherwise, the users the store holds for that home.
     */
    val currentHomeUsers: List<WizHomeUserEntity>? get() = currentHome?.let { HomeUserDao().getAllInHome(currentHomeId) }

    /** The current home now and on every change, also when another home becomes current. */
    val rx_currentHome: Flowable<WizHomeEntity> = currentHomeChanges.toFlowable(BackpressureStrategy.LATEST)
        .switchMap { currentHomeId.let { if (it == 0) Flowable.empty() else Wiz.homeDao.getByIdAsFlowable(it) } }

    fun setCurrentHome(homeId: Int) {
        Wiz.sSharedPreferences.edit().putInt(PREF_CURRENT_HOME, homeId).apply()
        // Signals after the preference write, so the switchMap in rx_currentHome reads the new id.
        currentHomeChanges.onNext(Unit)
    }

    fun fetchCurrentHome(callback: CommandCallback<HomeInDto>) {
        // Without a current home, fetches all homes instead, which also picks one as current.
        if (currentHomeId == 0) return fetchAllHomes(callback)
        HomeRestAPI.getHome(currentHomeId, relay(callback) { save(it) })
    }

    /** Replaces the stored homes with the server's; keeps the current home if it is still there. */
    fun fetchAllHomes(callback: CommandCallback<HomeInDto>) = HomeRestAPI.getHomes(relay(callback) { list ->
        val ids = list.orEmpty().mapNotNull { dto -> save(dto)?.home?.id }
        // Deletes stored homes the server no longer lists; for example, with 1, 2, 3 stored and 2,
        // 3 from the server, 1 is deleted.
        homes.mapNotNull { it.id }.filter { it !in ids }.forEach { Wiz.homeDao.delete(it) }
        // When the current id is not listed, the first listed home becomes current, or 0 if the
        // list is empty; for example, current 1 with server 2, 3 becomes 2, and current 0 also
        // becomes 2.
        if (currentHomeId !in ids) setCurrentHome(ids.firstOrNull() ?: 0)
        // The callback receives the current home's DTO, or null if it is not listed.
        list.orEmpty().firstOrNull { it.home?.id == currentHomeId }
    })

    fun createHome(name: String, callback: CommandCallback<HomeInDto>) =
        HomeRestAPI.createHome(name, relay(callback) { saveAsCurrent(it) })

    fun joinHome(inviteCode: String, callback: CommandCallback<HomeInDto>) =
        HomeRestAPI.joinHome(inviteCode, relay(callback) { saveAsCurrent(it) })

    fun updateHome(homeId: Int, fields: Map<String, Any?>, callback: CommandCallback<HomeInDto>) =
        HomeRestAPI.updateHome(homeId, fields, relay(callback) { save(it) })

    /** Afterwards another home is current, or none. */
    fun deleteHome(homeId: Int, callback: CommandCallback<HomeInDto>) = HomeRestAPI.deleteHome(homeId, relay(callback) {
        // Deletes locally only after the server succeeds, and the callback then receives null.
        Wiz.homeDao.delete(homeId)
        if (currentHomeId == homeId) setCurrentHome(homes.firstOrNull()?.id ?: 0)
        null
    })

    fun updateRoom(roomId: Int, fields: Map<String, Any?>, callback: CommandCallback<WizRoomEntity>) =
        RoomRestAPI.updateRoom(roomId, fields, relay(callback) { room -> room?.also { Wiz.roomDao.save(it) } })

    fun createInvite(name: String, role: HomeUserRole, expiresAt: Long?, callback: CommandCallback<InviteInDto>) =
        HomeRestAPI.createInvite(currentHomeId, name, role.id, expiresAt, relay(callback) { it })

    fun fetchInvites(callback: CommandCallback<List<InviteInDto>>) =
        HomeRestAPI.getInvites(currentHomeId, relay(callback) { it })

    fun updateHomeUserRole(homeUserId: Int, role: HomeUserRole, callback: CommandCallback<HomeInDto>) =
        HomeRestAPI.updateHomeUser(currentHomeId, homeUserId, role.id, relay(callback) { save(it) })

    fun removeHomeUser(homeUserId: Int, callback: CommandCallback<HomeInDto>) =
        HomeRestAPI.removeHomeUser(currentHomeId, homeUserId, relay(callback) { save(it) })

    /** Forgets every home (logout). */
    fun clear() {
        Wiz.homeDao.deleteAll()
        setCurrentHome(0)
    }

    /**
     * Makes the home current only when save returned a DTO whose home has an id.
     */
    private fun saveAsCurrent(dto: HomeInDto?) = save(dto)?.also { dto -> dto.home?.id?.let { setCurrentHome(it) } }

    private fun save(dto: HomeInDto?): HomeInDto? {
        // A DTO without a home id is returned untouched, and nothing is stored.
        val id = dto?.home?.id ?: return dto
        Wiz.homeDao.save(dto.home!!)
        Wiz.roomDao.replaceAllInHome(id, dto.rooms)
        Wiz.accessoryDao.replaceAllInHome(id, dto.accessories)
        HomeUserDao().replaceAllInHome(id, dto.users)
        // Lights are paired on the phone; a server list only replaces them when it has any.
        if (dto.lights.isNotEmpty()) LightDao().replaceAllInHome(id, dto.lights)
        return dto
    }

    /** Runs [onOk] on the server's answer and passes on its result; errors as CommandCallback's. */
    private fun <T, R> relay(callback: CommandCallback<R>, onOk: (T?) -> R?) = object : BaseRestAPI.CallbackTaoAPI<T>() {
        // onOk runs before the callback, so the store is already updated when the caller hears of
        // success.
        override fun onSuccess(obj: T?) = callback.onSuccess(onOk(obj))
        // The numeric server code is dropped, and callers always see SERVER_ERROR.
        override fun onError(errorCode: Int) = callback.onError(Constants.WizStatusCode.SERVER_ERROR)
        // Only the error's message reaches the caller; it is null when there is no error DTO.
        override fun onFailure(errorInDto: ErrorInDto?) = callback.onFailure(errorInDto?.message)
    }
}
