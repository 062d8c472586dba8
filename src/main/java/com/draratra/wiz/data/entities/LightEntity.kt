/*
 * Maps one light's server JSON onto the Enlightable, Pilotable and Displayable views the UI reads.
 * Most getters return a raw field. Type and white-temperature range come from the light model
 * found by module name, looked up in the store on every call. Status, scene and rhythm colour are
 * derived from the stored fields.
 */
package com.draratra.wiz.data.entities

import com.draratra.wiz.data.dao.LightModelDao
import com.draratra.wiz.data.enums.status.LightStatus
import com.draratra.wiz.data.enums.types.StaticScene
import com.draratra.wiz.data.interfaces.Displayable
import com.draratra.wiz.data.interfaces.Enlightable
import com.draratra.wiz.data.interfaces.EnlightableStatusAction
import com.draratra.wiz.data.interfaces.ISceneEntity
import com.draratra.wiz.data.interfaces.Pilotable
import com.google.gson.annotations.SerializedName

/** A light of a home as the server sends it, with its last known state. Its model (type, white range) comes from its module name. */
class WizLightEntity : Enlightable, Pilotable, Displayable {
    @SerializedName("id") var id: Int? = null
    @SerializedName("mac") override var mac: String? = null
    @SerializedName("ip") var ip: String? = null
    @SerializedName("name") var lightName: String? = null
    @SerializedName("home_id") var homeId: Int? = null
    @SerializedName("room_id") var roomId: Int? = null
    @SerializedName("module_name") var moduleName: String? = null
    @SerializedName("fw_version") var fwVersion: String? = null
    @SerializedName("ssid") var ssid: String? = null
    @SerializedName("connected") var connected: Boolean? = null
    @SerializedName("state") var state: Boolean? = null
    @SerializedName("ota") override var isOTAingNow: Boolean = false
    @SerializedName("manual_ota") override var manualOtaState: String? = null
    @SerializedName("temp") var temperature: Int? = null
    @SerializedName("scene_id") var sceneId: Int? = null
    @SerializedName("speed") var speed: Int? = null
    @SerializedName("ratio") var ratio: Int? = null
    @SerializedName("dimming") var dimming: Int? = null
    @SerializedName("color") var color: Int? = null
    @SerializedName("c") var cw: Int? = null
    @SerializedName("w") var ww: Int? = null
    @SerializedName("fan_state") var fanState: Int? = null
    @SerializedName("fan_mode") var fanMode: Int? = null
    @SerializedName("fan_speed") var fanSpeed: Int? = null
    @SerializedName("fan_revrs") var fanRevrs: Int? = null
    @SerializedName("fan_speeds") var fanSpeeds: Int? = null
    @SerializedName("favorites") var favorites: List<Int?> = emptyList()
    @SerializedName("detached") var detached: Boolean = false
    /** The colours of the rhythm being played, spread over the day; empty when none plays. */
    @SerializedName("rhythm") var rhythmColors: List<Int> = emptyList()

    /**
     * A store read each time it is used; null when moduleName is null or no stored model carries
     * that name.
     */
    private val model get() = moduleName?.let { LightModelDao().getByModuleName(it) }

    override fun haveFwVersion() = !fwVersion.isNullOrEmpty()
    override fun isConnected() = connected
    override fun getStatus() = state

    /**
     * UNSUPPORTED when no model is found, so an unknown module name makes the light unsupported
     * rather than failing.
     */
    override fun getEntityType() = model?.type ?: LightType.UNSUPPORTED
    override fun getLastSsid() = ssid
    override fun getCurTemperature() = temperature
    /**
     * Resolves the id through StaticScene; null when the light reports no scene.
     */
    override fun getCurScene(): ISceneEntity? = sceneId?.let { StaticScene.getSceneEntity(it) }
    override fun getCurSceneSpeed() = speed
    override fun getCurRatio() = ratio
    /**
     * Passes a fresh insertion-ordered set to EnlightableStatusAction, invokes the action, then
     * returns that set, so statuses keep the order the action added them.
     */
    override fun getCurStatus(): Set<LightStatus> = LinkedHashSet<LightStatus>().also { EnlightableStatusAction(this, it)() }
    override fun getCurDimming() = dimming
    /**
     * Null whenever color is null, even if cw or ww are set.
     */
    override fun getCurColorWithWhite() = color?.let { ColorWithWhite(it, cw, ww) }
    override fun getCurColorRgb() = color
    override fun getCurCwWw() = Pair(cw, ww)
    override fun getCurFanState() = fanState
    override fun getCurFanMode() = fanMode
    override fun getCurFanSpeed() = fanSpeed
    override fun getCurFanRevrs() = fanRevrs
    override fun getFanNoOfSpeed() = fanSpeeds
    override fun getHasRatio() = ratio != null
    /**
     * Treats an unknown connected value as not connected, whereas isConnected returns the field as
     * it is.
     */
    override fun getIsConnected() = connected == true
    override fun getMinTemperature() = model?.minTemperature
    override fun getMaxTemperature() = model?.maxTemperature
    /**
     * Copies favorites into a new array on each call; entries may be null.
     */
    override fun getCurFavoriteScenes() = favorites.toTypedArray()
    override fun getIsLightDetached() = detached
    override fun setName(name: String): Displayable = apply { lightName = name }
    override fun getName() = lightName
    /**
     * Null when there is no scene id; false for an id StaticScene does not know or one not marked
     * existsOnPlatformGlobally.
     */
    override fun isScenePlaying() = sceneId?.let { StaticScene.getFromId(it)?.existsOnPlatformGlobally == true }
    override fun getIsPlayingRhythm() = rhythmColors.isNotEmpty()
    /**
     * Picks the colour slot for this point of the day. Ratio 0.5 over 4 colours gives index 2;
     * ratio 1.0 gives 4, capped to the last index, 3. With no colours the index becomes -1 and the
     * result is null.
     */
    override fun getRhythmPlayingColor(ratioOfTheDay: Float): Int? =
        rhythmColors.getOrNull((ratioOfTheDay * rhythmColors.size).toInt().coerceAtMost(rhythmColors.size - 1))
    override fun getIsLightTypeUnsupported() = getEntityType() == LightType.UNSUPPORTED
}
