/*
 * Enums naming the kinds of single lights and of light groups, plus the colour-and-white value
 * that WizLightEntity.getCurColorWithWhite builds from its color, c and w fields.
 */
package com.draratra.wiz.data.entities

/** The kind of a light model (its JSON name in light_models.json is the entry name). */
enum class LightType {
    /**
     * UNSUPPORTED is what WizLightEntity reports when its module name has no stored model.
     */
    RGB, BACK_LIGHT, TW, DW, RETROCONNECTOR, CELLING_FAN, SOCKET, RETROCONNECTOR_TRIAC, RETROCONNECTOR_1_10_V,
    RETROCONNECTOR_0_10_V, RETROCONNECTOR_ON_OFF_LIGHT, ON_OFF_LIGHT, DIMMER_SWITCH, UNSUPPORTED
}

/** What a group of lights can do together (see getMultipleLightType). */
enum class MultipleLightType {
    ONLY_RGB, ONLY_BACK_LIGHT, ONLY_TUNABLE_WHITE, ONLY_DIMMABLE_WHITE, ONLY_RETROCONNECTOR, ONLY_CELLING_FAN,
    ONLY_SOCKET, ONLY_RETROCONNECTOR_TRIAC, ONLY_RETROCONNECTOR_1_10_V, ONLY_RETROCONNECTOR_0_10_V,
    ONLY_RETROCONNECTOR_ON_OFF_LIGHT, ONLY_ON_OFF_LIGHT, ONLY_DIMMER_SWITCH, ONLY_UNSUPPORTED,
    MIXED_COLOR, MIXED_WHITE, MIXED_DIMMABLE, MIXED_DIMMER_SWITCH, MIXED_ON_OFF, MOTION_SENSOR
}

/** A light's colour with its cold and warm white levels. */
data class ColorWithWhite(val rgb: Int, val cw: Int?, val ww: Int?)
