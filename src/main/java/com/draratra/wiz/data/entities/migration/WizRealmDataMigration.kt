package com.draratra.wiz.data.entities.migration

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.dto.factories.LightModelFactory
import com.draratra.wiz.communication.dto.LightModelInDto
import com.draratra.wiz.data.entities.Store
import com.draratra.wiz.data.enums.types.StaticScene
import com.draratra.wiz.managers.TokenManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.constants.NetworkConstants
import com.draratra.wiz.utils.file.FileUtil

import io.reactivex.processors.ReplayProcessor

/**
 * Realm migration object.
 */
class WizRealmDataMigration {

    /**
     * Replay subject responsible to let potential users know when the migration is done or not.
     */
    val migrationSubject = ReplayProcessor.create<Boolean>(1)

    /**
     * Migrate the realm database from an old version to a new one.
     *
     * @param oldVersion the previous version of the schema.
     * @param newVersion the new version of the schema.
     * @return `true` if no migration was needed or if the access token migration succeeded.
     */
    fun migrate(oldVersion: Int, newVersion: Int): Boolean {
        // Runs only when the schema version goes up. Otherwise nothing changes and
        // migrationSubject emits nothing.
        if (oldVersion < newVersion) {
            val lightModels = FileUtil.loadFileFromAsset(Wiz.application, "json/light_models.json")
            if(lightModels != null) {
                // Stored models are cleared before the asset is reloaded. If the asset cannot be
                // read, the existing models are kept.
                Wiz.lightModelDao.deleteAll(Store.Companion.RealmThread.Insertion.threadId)
                (Gson().fromJson<List<LightModelInDto>>(lightModels, object : TypeToken<List<LightModelInDto>>() {}.type)).forEach {
                    LightModelFactory.mergeAndUpdateOnRealmThreadPool(it)
                }
            }

            StaticScene.addScenesToDb()

            Wiz.sSharedPreferences.edit().remove("account_username").apply()

            // The data version is stored before the token migration, so it is recorded even when
            // that step returns false.
            Wiz.sSharedPreferences.edit().putInt("DATA_VERSION", newVersion).apply()

            //We need to migrate the old access token to the new one
            val tokenMigrated = TokenManager(Wiz.sSharedPreferences, NetworkConstants.WEB)
                    .migrateAccessToken(UserManager.getInstance())

            // The processor replays only the latest value, so late subscribers still get this
            // result.
            migrationSubject.onNext(tokenMigrated)

            return tokenMigrated
        }
        return true
    }
}
