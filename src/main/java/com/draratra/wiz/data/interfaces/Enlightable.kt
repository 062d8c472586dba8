/*
 * Small interfaces that device entities such as WizLightEntity implement: light state, command
 * target, a display-order marker, scene id and time zone.
 */
package com.draratra.wiz.data.interfaces

/** A device whose light state the app shows and whose status is worked out by [EnlightableStatusAction]. */
interface Enlightable {
    /** Identifies the device (pending intentions are kept by it). */
    val mac: String?
    val isOTAingNow: Boolean
    fun haveFwVersion(): Boolean
    /**
     * Null when unknown; WizLightEntity returns its connected field unchanged here.
     */
    fun isConnected(): Boolean?
    /** `true` on, `false` off, `null` unknown. */
    fun getStatus(): Boolean?
}

/** A device the app can send commands to. */
interface Pilotable {
    /** The stored manual firmware update state (see ManualOtaPresenter), `null` when none runs. */
    val manualOtaState: String?
}

interface HasDisplayOrder

interface ISceneEntity {
    val typeId: Int?
}

interface HasTimeZone {
    var timezone: String?
}
