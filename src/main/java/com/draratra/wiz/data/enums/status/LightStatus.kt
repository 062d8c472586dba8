package com.draratra.wiz.data.enums.status

/**
 * All possible status that an [Enlightable] device can get.
 */
enum class LightStatus {

    /**
     * The device is on.
     */
    ON,

    /**
     * The device is off.
     */
    OFF,

    /**
     * The device is not connected.
     */
    DISCONNECTED,

    /**
     * The device  is updating OTA.
     */
    OTA,

    /**
     * The device don't have a firmware version.
     */
    NO_FW_VERSION,

    /**
     * The current user don't have permission to control this device.
     */
    GUEST_NO_PERMISSION,

    /**
     * The device is updating OTA manually.
     */
    MANUAL_OTA,

    /**
     * The device has an error while updating OTA manually.
     */
    MANUAL_OTA_ERROR,

    /**
     * The device does not have a supported [LightType].
     */
    UNSUPPORTED_LIGHT_TYPE
}
