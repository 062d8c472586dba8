package com.draratra.wiz.data.interfaces

import com.draratra.wiz.data.entities.ColorWithWhite
import com.draratra.wiz.data.entities.LightType
import com.draratra.wiz.data.enums.status.LightStatus

/**
 * Definition of every [Enlightable] stored locally.
 */
interface Displayable : HasDisplayOrder {

    /**
     * Get the type of light as defined in the [LightType] enum.
     *
     * @return the [LightType].
     */
    fun getEntityType(): LightType

    /**
     * Get the last known SSID associated to the device.
     *
     * @return the last known SSID.
     */
    fun getLastSsid(): String?

    /**
     * Get the current temperature.
     *
     * @return the current temperature.
     */
    fun getCurTemperature(): Int?

    /**
     * Get the current scene.
     *
     * @return the current scene.
     */
    fun getCurScene(): ISceneEntity?

    /**
     * Get the current scene speed.
     *
     * @return the current scene speed.
     */
    fun getCurSceneSpeed(): Int?

    /**
     * Get the current ratio.
     *
     * @return the current ratio.
     */
    fun getCurRatio(): Int?

    /**
     * Get the current status.
     *
     * @return the current status.
     */
    fun getCurStatus(): Set<LightStatus>?

    /**
     * Get the current brightness.
     *
     * @return the current brightness.
     */
    fun getCurDimming(): Int?

    /**
     * Get the color with white object.
     *
     * @return a color with white object.
     */
    fun getCurColorWithWhite(): ColorWithWhite?

    /**
     * Get the current RGB color.
     *
     * @return the current RGB color.
     */
    fun getCurColorRgb(): Int?

    /**
     * Get the current CW and WW levels as a [Pair].
     *
     * @return the current CW and WW levels as a [Pair].
     */
    fun getCurCwWw(): Pair<Int?, Int?>

    /**
     * Get the current fan state.
     *
     * @return the current fan state as an INT.
     */
    fun getCurFanState(): Int?

    /**
     * Get the current fan mode.
     *
     * @return the current fan mode as an INT.
     */
    fun getCurFanMode(): Int?

    /**
     * Get the current fan speed.
     *
     * @return the current fan speed as an INT.
     */
    fun getCurFanSpeed(): Int?

    /**
     * Get the current fan reverse state.
     *
     * @return the current fan reverse state as an INT.
     */
    fun getCurFanRevrs(): Int?

    /**
     * Get the number of speeds of the fan.
     *
     * @return the current number of speeds of the fan as an INT.
     */
    fun getFanNoOfSpeed(): Int?

    /**
     * Determine if the current [Displayable] object as a ratio.
     *
     * @return `true` if the [Displayable] object as a ratio.
     */
    fun getHasRatio(): Boolean

    /**
     * Determine if the current [Displayable] object is connected.
     *
     * @return `true` if the [Displayable] object is connected.
     */
    fun getIsConnected(): Boolean

    /**
     * Get the minimum temperature possible for this [Displayable] object (in Kelvin).
     *
     * @return the minimum temperature possible for this [Displayable] object.
     */
    fun getMinTemperature(): Int?

    /**
     * Get the maximum temperature possible for this [Displayable] object (in Kelvin).
     *
     * @return the maximum temperature possible for this [Displayable] object.
     */
    fun getMaxTemperature(): Int?

    /**
     * Get the favorite scenes.
     *
     * @return the favorite scenes.
     */
    fun getCurFavoriteScenes(): Array<Int?>

    /**
     * Determine if the current [Displayable] object is detached.
     *
     * @return `true` if the current [Displayable] object is detached.
     */
    fun getIsLightDetached() : Boolean

    /**
     * Set the name of the current [Displayable] object.
     *
     * @return the [Displayable] object instance, with a new name.
     */
    fun setName(name: String): Displayable

    /**
     * Get the name of the [Displayable] object.
     *
     * @return the name of the [Displayable] object.
     */
    fun getName(): String?

    /**
     * Determine if a scene is currently playing.
     *
     * @return `true` if a scene is currently playing.
     */
    fun isScenePlaying(): Boolean?

    /**
     * Determine if the current [Displayable] object is playing a rhythm.
     *
     * @return `true` if the current [Displayable] object is playing a rhythm.
     */
    fun getIsPlayingRhythm(): Boolean

    /**
     * Get the rhythm playing color at a given ratio.
     *
     * @param ratioOfTheDay the ratio of the day wished.
     * @return the rhythm color at the ratio of the day wished.
     */
    fun getRhythmPlayingColor(ratioOfTheDay: Float) : Int?

    /**
     * Determine if the current [Displayable] object as an unsupported [LightType].
     *
     * @return `true` if the [LightType] of the [Displayable] object is not supported by the app.
     */
    fun getIsLightTypeUnsupported(): Boolean

    /**
     * Get the color with white of a connected pilotable.
     *
     * @return the color with white realistically displayed for the connected pilotable.
     */
    val curRealColorWithWhiteForConnectedPilotable : ColorWithWhite?
        get() = getCurRealColorWithWhiteForConnectedPilotables(listOf(this))

    /**
     * Get the RGB color of a connected pilotable.
     *
     * @return the RGB color of a connected pilotable.
     */
    val curRealRgbColorForConnectedPilotable : Int
        get() = getCurRealRgbColorForConnectedPilotables(listOf(this))

    /**
     * CW and WW of a connected pilotable.
     *
     * @return CW and WW of a connected pilotable.
     */
    val cwWwForConnectedPilotable : Pair<Int?, Int?>
        get() = getCurRealCwWwForConnectedPilotables(listOf(this))

    /**
     * Get the brightness of a connected pilotable.
     *
     * @return the dimming of the current device for a connect pilotable.
     */
    val curRealBrightnessForConnectedPilotable : Int
        get() = getCurRealBrightnessForConnectedPilotables(listOf(this))

    /**
     * Get the current scene of a connected pilotable.
     *
     * @return the scene associated to the current status's mode.
     */
    val curRealSceneForConnectedPilotable: ISceneEntity?
        get() = getCurRealSceneForConnectedPilotables(listOf(this))

    /**
     * Retrieve the current speed for a scene playing on a connected pilotable.
     *
     * @return the current pilotable speed.
     */
    val curRealSpeedForConnectedPilotable: Int
        get() = getCurRealSpeedForConnectedPilotables(listOf(this))

    /**
     * Display the real pilotable status to be displayed to the user.
     *
     * @return the light status to be displayed to the user.
     */
    val curRealStatusForConnectedPilotable: LightStatus?
        get() = getCurRealStatusForConnectedPilotables(listOf(this))

}
