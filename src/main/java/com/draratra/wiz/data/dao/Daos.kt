/*
 * Table accessors over the in-memory Store. Every read is a lambda run under the store's lock, and
 * every write also saves the whole store and wakes every watch. Saves are upserts keyed by id
 * (scenes by typeId), and per-home lists are replaced wholesale, with the home id stamped on each
 * incoming row. Flowable queries rerun after a write to any table, not only their own.
 */
package com.draratra.wiz.data.dao

import com.draratra.wiz.communication.dto.LightModelInDto
import com.draratra.wiz.data.entities.Store
import com.draratra.wiz.data.entities.WizAccessoryEntity
import com.draratra.wiz.data.entities.WizHomeEntity
import com.draratra.wiz.data.entities.WizHomeUserEntity
import com.draratra.wiz.data.entities.WizLightEntity
import com.draratra.wiz.data.entities.WizRoomEntity
import com.draratra.wiz.data.entities.WizSceneEntity
import com.draratra.wiz.data.entities.WizUserEntity
import com.draratra.wiz.data.entities.upsert
import com.draratra.wiz.data.interfaces.ISceneEntity
import com.draratra.wiz.utils.extensions.filterHasValue
import com.draratra.wiz.utils.rx.toOptional
import io.reactivex.Flowable

interface ISceneDao<T> {
    fun getById(typeId: Int): T?
}

class HomeDao {
    fun getAll(): List<WizHomeEntity> = Store.read { homes.toList() }
    fun getById(id: Int): WizHomeEntity? = Store.read { homes.firstOrNull { it.id == id } }
    /**
     * Reruns the lookup after each store write; the nullable result is wrapped by toOptional and
     * passed through filterHasValue.
     */
    fun getByIdAsFlowable(id: Int): Flowable<WizHomeEntity> =
        Store.watch { homes.firstOrNull { it.id == id }.toOptional() }.filterHasValue()
    /**
     * Replaces the first home with the same id or appends it; a home with a null id matches an
     * existing null-id home.
     */
    fun save(home: WizHomeEntity) = Store.write { homes.upsert(home) { it.id == home.id } }
    fun count(): Long = Store.read { homes.size.toLong() }

    /** Deletes the home with its rooms, lights, accessories and users. */
    fun delete(id: Int) = Store.write {
        homes.removeAll { it.id == id }
        rooms.removeAll { it.homeId == id }
        lights.removeAll { it.homeId == id }
        accessories.removeAll { it.homeId == id }
        homeUsers.removeAll { it.homeId == id }
    }

    /**
     * Clears every home-scoped table in one write; the user, scenes and light models are kept.
     */
    fun deleteAll() = Store.write {
        homes.clear(); rooms.clear(); lights.clear(); accessories.clear(); homeUsers.clear()
    }
}

class RoomDao {
    /**
     * Returns null rather than a stream when the home has no id; otherwise emits the home's rooms
     * now and after every write.
     */
    fun getAllRoomsInHomeAsObservable(home: WizHomeEntity): Flowable<List<WizRoomEntity>>? =
        home.id?.let { id -> Store.watch { rooms.filter { it.homeId == id } } }
    fun getById(id: Int): WizRoomEntity? = Store.read { rooms.firstOrNull { it.id == id } }
    fun save(room: WizRoomEntity) = Store.write { rooms.upsert(room) { it.id == room.id } }
    /**
     * Removal and insertion happen in one write, so watchers never see a half-replaced table; an
     * empty list just empties the home.
     */
    fun replaceAllInHome(homeId: Int, list: List<WizRoomEntity>) = Store.write {
        rooms.removeAll { it.homeId == homeId }
        // onEach sets homeId on the caller's own objects before adding them, so rows sent with
        // another home id or none end up under homeId.
        rooms.addAll(list.onEach { it.homeId = homeId })
    }
}

class AccessoryDao {
    /**
     * Always returns a stream, which emits the home's accessories now and after each write.
     */
    fun getAllAccessoryByHomeIdAsObservable(homeId: Int): Flowable<List<WizAccessoryEntity>>? =
        Store.watch { accessories.filter { it.homeId == homeId } }
    fun getAllInRoom(roomId: Int): List<WizAccessoryEntity> = Store.read { accessories.filter { it.roomId == roomId } }
    fun replaceAllInHome(homeId: Int, list: List<WizAccessoryEntity>) = Store.write {
        accessories.removeAll { it.homeId == homeId }
        accessories.addAll(list.onEach { it.homeId = homeId })
    }
}

class LightDao {
    fun getAllInHome(homeId: Int): List<WizLightEntity> = Store.read { lights.filter { it.homeId == homeId } }
    fun replaceAllInHome(homeId: Int, list: List<WizLightEntity>) = Store.write {
        lights.removeAll { it.homeId == homeId }
        lights.addAll(list.onEach { it.homeId = homeId })
    }
}

class HomeUserDao {
    fun getAllInHome(homeId: Int): List<WizHomeUserEntity> = Store.read { homeUsers.filter { it.homeId == homeId } }
    fun getById(id: Int): WizHomeUserEntity? = Store.read { homeUsers.firstOrNull { it.id == id } }
    fun replaceAllInHome(homeId: Int, list: List<WizHomeUserEntity>) = Store.write {
        homeUsers.removeAll { it.homeId == homeId }
        homeUsers.addAll(list.onEach { it.homeId = homeId })
    }
}

class UserDao {
    fun get(): WizUserEntity? = Store.read { user }
    fun save(user: WizUserEntity) = Store.write { this.user = user }
    fun delete() = Store.write { user = null }
}

class LightModelDao {
    fun getByModuleName(moduleName: String): LightModelInDto? = Store.read { lightModels.firstOrNull { it.moduleName == moduleName } }
    /**
     * Queued on the writer thread matching threadId and run later, in order with other writes
     * there; the call returns before the models are cleared.
     */
    fun deleteAll(threadId: Int) = Store.writeOn(threadId) { lightModels.clear() }
}

class SceneDao : ISceneDao<ISceneEntity> {
    override fun getById(typeId: Int): ISceneEntity? = Store.read { scenes.firstOrNull { it.typeId == typeId } }
    /**
     * Keyed by typeId, so saving a scene replaces the stored scene of the same type.
     */
    fun save(scene: WizSceneEntity) = Store.write { scenes.upsert(scene) { it.typeId == scene.typeId } }
}
