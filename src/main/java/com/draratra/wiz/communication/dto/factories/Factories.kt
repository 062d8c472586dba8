/*
 * Turns received DTOs into stored records. Light models are merged on the store's insertion
 * thread, and scenes are always saved as new entities. The user is patched field by field before
 * the same dto goes to the server.
 */
package com.draratra.wiz.communication.dto.factories

import com.draratra.wiz.communication.dto.LightModelInDto
import com.draratra.wiz.communication.dto.SceneInDto
import com.draratra.wiz.communication.dto.`in`.UserInDto
import com.draratra.wiz.data.dao.LightModelDao
import com.draratra.wiz.data.dao.SceneDao
import com.draratra.wiz.data.dao.UserDao
import com.draratra.wiz.data.entities.Store
import com.draratra.wiz.data.entities.WizSceneEntity
import com.draratra.wiz.data.entities.upsert
import com.draratra.wiz.managers.UserManager

object LightModelFactory {
    /** Adds the model, or replaces the one of the same module name, on the store's insertion thread. */
    fun mergeAndUpdateOnRealmThreadPool(dto: LightModelInDto) =
        Store.writeOn(Store.Companion.RealmThread.Insertion.threadId) {
            // A stored model with the same module name is replaced, otherwise the dto is added;
            // two null names also count as the same.
            lightModels.upsert(dto) { it.moduleName == dto.moduleName }
        }
}

object SceneFactory {
    fun create(dto: SceneInDto) = SceneDao().save(WizSceneEntity().apply { typeId = dto.typeId })
}

object UserFactory {
    /** Merges the dto's set fields into the stored user, then sends the change to the server. */
    fun mergeAndUpdate(dto: UserInDto) {
        // Null dto fields leave the stored value as it is, so a dto with only a name changes only
        // the name. With no stored user nothing is saved locally, yet the server update still goes
        // out.
        UserDao().get()?.let { user ->
            dto.name?.let { user.name = it }
            dto.analyticsEnabled?.let { user.isAnalyticsEnabled = it }
            dto.autoSwitch?.let { user.autoSwitch = it }
            dto.externalAccounts?.let { user.externalAccounts = it }
            UserDao().save(user)
        }
        UserManager.getInstance().updateUser(dto, null)
    }
}
