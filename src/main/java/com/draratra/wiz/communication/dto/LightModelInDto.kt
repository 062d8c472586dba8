package com.draratra.wiz.communication.dto

import com.draratra.wiz.data.entities.LightType
import com.google.gson.annotations.SerializedName

/** A light model (assets/json/light_models.json); stored as is in the store's light model table. */
class LightModelInDto(
    @SerializedName("module_name") var moduleName: String? = null,
    @SerializedName("type") var type: LightType? = null,
    @SerializedName("min_temp") var minTemperature: Int? = null,
    @SerializedName("max_temp") var maxTemperature: Int? = null
)
