/*
 * Sets up process-wide state when the app starts and exposes it through the companion object: the
 * application, its private preferences, an analytics manager that passes each event to three
 * strategies, and one shared instance of each DAO. The lateinit fields are filled only in
 * onCreate, so reading them before it runs throws UninitializedPropertyAccessException. Inside
 * onCreate the preferences are opened and the store is loaded from filesDir before the data
 * migration runs. The migration is handed the stored DATA_VERSION and the build's version code.
 */
package com.draratra.wiz.application

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.annotation.StringRes
import com.draratra.wiz.BuildConfig
import com.draratra.wiz.analytic.AnalyticManager
import com.draratra.wiz.analytic.strategies.APIAnalyticStrategyImpl
import com.draratra.wiz.analytic.strategies.FirebaseAnalyticStrategyImpl
import com.draratra.wiz.analytic.strategies.LogAnalyticStrategyImpl
import com.draratra.wiz.data.dao.AccessoryDao
import com.draratra.wiz.data.dao.HomeDao
import com.draratra.wiz.data.dao.ISceneDao
import com.draratra.wiz.data.dao.LightModelDao
import com.draratra.wiz.data.dao.RoomDao
import com.draratra.wiz.data.dao.SceneDao
import com.draratra.wiz.data.entities.Store
import com.draratra.wiz.data.entities.migration.WizRealmDataMigration
import com.draratra.wiz.data.interfaces.ISceneEntity
import com.draratra.wiz.utils.log.DebugTopics
import com.draratra.wiz.utils.log.logD

class Wiz : Application() {

    val context: Context
        get() = this

    override fun onCreate() {
        super.onCreate()
        application = this
        // These preferences also hold the settings UdpClient reads, and BaseRestAPI builds its
        // TokenManager from them.
        sSharedPreferences = getSharedPreferences("wiz_preferences", Context.MODE_PRIVATE)
        Store.load(filesDir)
        analyticManager = AnalyticManager.newInstance(
            listOf(FirebaseAnalyticStrategyImpl(this), APIAnalyticStrategyImpl(), LogAnalyticStrategyImpl())
        )
        // DATA_VERSION reads 0 when it was never written, so a fresh install migrates from 0 up to
        // the current version code.
        WizRealmDataMigration().migrate(sSharedPreferences.getInt("DATA_VERSION", 0), BuildConfig.VERSION_CODE)
    }

    /**
     * The in-app support SDK this would set up is not part of this build; nothing else uses it.
     */
    fun setUpHelpShift() {
        logD(DebugTopics.General, "help center not available in this build")
    }

    companion object {
        lateinit var application: Wiz
        lateinit var sSharedPreferences: SharedPreferences
        lateinit var analyticManager: AnalyticManager

        /**
         * Each DAO is created once when the companion is loaded and is shared by every caller.
         */
        val lightModelDao = LightModelDao()
        val iSceneDao: ISceneDao<ISceneEntity> = SceneDao()
        val accessoryDao = AccessoryDao()
        val roomDao = RoomDao()
        val homeDao = HomeDao()

        fun isChinaBuild(): Boolean = BuildConfig.FLAVOR == "china"

        /**
         * With no args the string comes back as stored instead of going through formatting, so a
         * literal % in it is left alone.
         */
        fun getString(@StringRes id: Int, vararg args: Any?): String =
            if (args.isEmpty()) application.getString(id) else application.getString(id, *args)

        fun getResources(): Resources = application.resources
    }
}
