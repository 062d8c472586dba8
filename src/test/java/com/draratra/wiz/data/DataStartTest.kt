/*
 * Tests the data start. The first launch stores the build's version code as DATA_VERSION and loads
 * the light models and 42 scenes, and migrating from the stored version to the same one does
 * nothing. A newer version migrates again: the old token key moves, account_username goes, and the
 * new version is stored. Scene lookups by id, name, icon and temperature are checked, including
 * for a scene missing from the store.
 */
package com.draratra.wiz.data

import com.draratra.wiz.BuildConfig
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.data.dao.LightModelDao
import com.draratra.wiz.data.entities.LightType
import com.draratra.wiz.data.entities.Store
import com.draratra.wiz.data.entities.migration.WizRealmDataMigration
import com.draratra.wiz.data.enums.types.StaticScene
import com.draratra.wiz.waitUntil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataStartTest {
    /**
     * A getter, so each use fetches the application of the current Robolectric run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The BULB_TW_A60 model being typed TW marks that the light models have finished loading.
     */
    private fun modelsLoaded() = LightModelDao().getByModuleName("BULB_TW_A60")?.type == LightType.TW

    @Test
    fun firstStartMigratesAndARestartKeepsTheData() {
        assertEquals(BuildConfig.VERSION_CODE, Wiz.sSharedPreferences.getInt("DATA_VERSION", 0))
        // The models load asynchronously, so the test waits for them before counting scenes.
        waitUntil { modelsLoaded() }
        assertEquals(42, Store.read { scenes.size })
        assertEquals(1, StaticScene.OCEAN.scene?.typeId)

        // restart: the saved store is read back and the same version migrates nothing
        Store.load(app.filesDir)
        val again = WizRealmDataMigration()
        // Migrating to the version already stored still returns true, while migrationSubject stays
        // empty, so nothing ran.
        assertTrue(again.migrate(Wiz.sSharedPreferences.getInt("DATA_VERSION", 0), BuildConfig.VERSION_CODE))
        assertFalse(again.migrationSubject.hasValue())
        assertTrue(modelsLoaded())
        assertEquals(-8, StaticScene.WHITE.scene?.typeId)
        assertEquals(42, Store.read { scenes.size })
    }

    @Test
    fun newerVersionMigratesAgainAndMovesTheOldToken() {
        waitUntil { modelsLoaded() }
        val prefs = Wiz.sSharedPreferences
        // account_username is seeded so the test can check that the migration removes it.
        prefs.edit().putString("token", "t1").putString("account_username", "me").commit()
        val migration = WizRealmDataMigration()
        // A target version one above the stored one forces a migration, whose subject then emits
        // true.
        assertTrue(migration.migrate(BuildConfig.VERSION_CODE, BuildConfig.VERSION_CODE + 1))
        assertEquals(true, migration.migrationSubject.value)
        assertEquals("t1", prefs.getString("access_token", null))
        assertNull(prefs.getString("token", null))
        assertFalse(prefs.contains("account_username"))
        assertEquals(BuildConfig.VERSION_CODE + 1, prefs.getInt("DATA_VERSION", 0))
        waitUntil { modelsLoaded() }
        assertEquals(42, Store.read { scenes.size })

        // no token at all: the version is still stored, the result is false
        prefs.edit().remove("access_token").commit()
        assertFalse(WizRealmDataMigration().migrate(1, BuildConfig.VERSION_CODE + 2))
        assertEquals(BuildConfig.VERSION_CODE + 2, prefs.getInt("DATA_VERSION", 0))
    }

    @Test
    fun sceneLookUps() {
        // getFromId maps a type id to its enum entry; unknown and null ids give null.
        assertSame(StaticScene.OCEAN, StaticScene.getFromId(1))
        assertNull(StaticScene.getFromId(99))
        assertNull(StaticScene.getFromId(null))
        assertNull(StaticScene.getSceneEntity(99))
        assertEquals(33, StaticScene.getSceneEntity(33)?.typeId)
        assertEquals("Ocean", StaticScene.OCEAN.getName(app))
        assertEquals("Various", StaticScene.VARIOUS_COLOR_TEMPERATURE.getName(app))
        assertNotNull(StaticScene.CLUB.getDrawable(app))
        // A null context gives no name rather than throwing.
        assertNull(StaticScene.OCEAN.getName(null))
        assertEquals(R.drawable.scene_christmas_tw_big, StaticScene.CHRISTMAS.iconResIdBigTW)
        assertEquals(R.drawable.scene_christmas_big, StaticScene.CHRISTMAS.iconResIdBigDW)
        assertEquals(2700..3000, StaticScene.WARM_WHITE.getTemperature())

        // a scene missing from the store: null, but certainScene still gives an entity
        Store.write { scenes.removeAll { it.typeId == 1 } }
        assertNull(StaticScene.OCEAN.scene)
        assertNull(StaticScene.OCEAN.certainScene.typeId)
    }
}
