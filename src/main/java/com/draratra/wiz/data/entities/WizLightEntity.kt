package com.draratra.wiz.data.entities

/**
 * Extensions specific to the [Realm] model [WizLightEntity].
 */

/**
 * Determine the [MultipleLightType] deduced by a list of [LightType].
 *
 * @return the [MultipleLightType] deduced from a list of [LightType].
 */
fun List<LightType>.getMultipleLightType() : MultipleLightType {
    // A list of exactly one entry maps to its ONLY_ value. Duplicates count as a group, so [TW,
    // TW] gives MIXED_WHITE, not ONLY_TUNABLE_WHITE.
    return if(this.size == 1) {
        // A single type with no branch here falls back to MIXED_COLOR.
        when(this[0]) {
            LightType.RGB -> MultipleLightType.ONLY_RGB
            LightType.BACK_LIGHT -> MultipleLightType.ONLY_BACK_LIGHT
            LightType.TW -> MultipleLightType.ONLY_TUNABLE_WHITE
            LightType.DW -> MultipleLightType.ONLY_DIMMABLE_WHITE
            LightType.RETROCONNECTOR -> MultipleLightType.ONLY_RETROCONNECTOR
            LightType.CELLING_FAN -> MultipleLightType.ONLY_CELLING_FAN
            LightType.SOCKET -> MultipleLightType.ONLY_SOCKET
            LightType.RETROCONNECTOR_TRIAC -> MultipleLightType.ONLY_RETROCONNECTOR_TRIAC
            LightType.RETROCONNECTOR_1_10_V -> MultipleLightType.ONLY_RETROCONNECTOR_1_10_V
            LightType.RETROCONNECTOR_0_10_V -> MultipleLightType.ONLY_RETROCONNECTOR_0_10_V
            LightType.RETROCONNECTOR_ON_OFF_LIGHT -> MultipleLightType.ONLY_RETROCONNECTOR_ON_OFF_LIGHT
            LightType.ON_OFF_LIGHT -> MultipleLightType.ONLY_ON_OFF_LIGHT
            LightType.DIMMER_SWITCH -> MultipleLightType.ONLY_DIMMER_SWITCH
            LightType.UNSUPPORTED -> MultipleLightType.ONLY_UNSUPPORTED
            else -> MultipleLightType.MIXED_COLOR
        }
    } else {
        // In a group the checks below run in a fixed order of precedence: unsupported, color,
        // tunable white, dimmable, dimmer switch, on/off. The first match wins. Reordering them
        // changes the result.
        if(this.contains(LightType.UNSUPPORTED)) {
            // One unsupported light makes the whole group unsupported, whatever else it holds.
            MultipleLightType.ONLY_UNSUPPORTED
        } else if(arrayListOf(LightType.RGB, LightType.BACK_LIGHT).intersect(this).isNotEmpty()) {
            // Any RGB or back light makes the group color, e.g. [TW, RGB] gives MIXED_COLOR.
            MultipleLightType.MIXED_COLOR
        } else if(this.contains(LightType.TW)) {
            MultipleLightType.MIXED_WHITE
        } else if(arrayListOf(LightType.DW, LightType.RETROCONNECTOR_0_10_V, LightType.RETROCONNECTOR_1_10_V,
                    LightType.RETROCONNECTOR, LightType.RETROCONNECTOR_TRIAC,
                    LightType.CELLING_FAN).intersect(this).isNotEmpty()) {
            // Dimmable outranks the dimmer switch and on/off groups, e.g. [DW, SOCKET] gives
            // MIXED_DIMMABLE.
            MultipleLightType.MIXED_DIMMABLE
        } else if(this.contains(LightType.DIMMER_SWITCH)) {
            MultipleLightType.MIXED_DIMMER_SWITCH
        } else if(arrayListOf(LightType.ON_OFF_LIGHT, LightType.RETROCONNECTOR_ON_OFF_LIGHT,
                    LightType.SOCKET).intersect(this).isNotEmpty()) {
            MultipleLightType.MIXED_ON_OFF
        } else {
            // Reached by an empty list or by a group whose types match none of the sets above.
            MultipleLightType.MIXED_COLOR
        }
    }
}

/**
 * Determine if the product allow dimming.
 *
 * @return `true` if the product type allow dimming.
 */
fun MultipleLightType.isDimmableProduct() =
    arrayOf(MultipleLightType.MIXED_DIMMABLE, MultipleLightType.ONLY_DIMMER_SWITCH, MultipleLightType.ONLY_DIMMABLE_WHITE,
        MultipleLightType.ONLY_RETROCONNECTOR, MultipleLightType.ONLY_RETROCONNECTOR_0_10_V,
        MultipleLightType.ONLY_RETROCONNECTOR_1_10_V, MultipleLightType.ONLY_RETROCONNECTOR_TRIAC,
        MultipleLightType.ONLY_CELLING_FAN, MultipleLightType.MIXED_DIMMER_SWITCH).contains(this)

/**
 * Determine if the product allow white dimming and temperature setting.
 *
 * @return `true` if the product type allow white dimming and temperature setting.
 */
fun MultipleLightType.isTunableWhiteProduct() =
    arrayOf(MultipleLightType.MIXED_WHITE, MultipleLightType.ONLY_TUNABLE_WHITE).contains(this)

/**
 * Determine if the product is a back light only product.
 *
 * @return `true` if the product is a back light only product.
 */
fun MultipleLightType.isBackLightProduct() =
    arrayOf(MultipleLightType.ONLY_BACK_LIGHT).contains(this)

/**
 * Determine if the product can only emit on/off without any dimming.
 *
 * @return `true` if the product can only emit on/off without any dimming.
 */
fun MultipleLightType.isOnOffOnlyProduct() =
    arrayOf(MultipleLightType.ONLY_ON_OFF_LIGHT, MultipleLightType.ONLY_RETROCONNECTOR_ON_OFF_LIGHT,
        MultipleLightType.MIXED_ON_OFF, MultipleLightType.ONLY_SOCKET).contains(this)

/**
 * Determine if the product must be considered as a dimmer switch.
 *
 * @return `true` if the product is a dimmer switch.
 */
fun MultipleLightType.isDimmerSwitch() =
    arrayOf(MultipleLightType.ONLY_DIMMER_SWITCH, MultipleLightType.MIXED_DIMMER_SWITCH).contains(this)

/**
 * Determine if the product is a smart plug.
 *
 * @return `true` if the product is a smart plug.
 */
fun MultipleLightType.isSmartPlug() =
    arrayOf(MultipleLightType.ONLY_SOCKET).contains(this)

/**
 * Determine if the product is a motion sensor.
 *
 * @return `true` if the product is a motion sensor.
 */
fun MultipleLightType.isMotionSensor() =
    arrayOf(MultipleLightType.MOTION_SENSOR).contains(this)

/**
 * Determine if the product is a retroconnector.
 *
 * @return `true` if the product is a retroconnector.
 */
fun MultipleLightType.isRetroconnector() =
    arrayOf(
        MultipleLightType.ONLY_RETROCONNECTOR,
        MultipleLightType.ONLY_RETROCONNECTOR_0_10_V,
        MultipleLightType.ONLY_RETROCONNECTOR_1_10_V,
        MultipleLightType.ONLY_RETROCONNECTOR_TRIAC,
        MultipleLightType.ONLY_RETROCONNECTOR_ON_OFF_LIGHT
    ).contains(this)

/**
 * Determine if the light is unsupported.
 *
 * @return `true` if the light is unsupported.
 */
fun MultipleLightType.isUnsupportedLight() =
    arrayOf(MultipleLightType.ONLY_UNSUPPORTED).contains(this)
