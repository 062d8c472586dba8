/*
 * Holds the scene type read from type_id; SceneFactory.create saves a new scene with it.
 */
package com.draratra.wiz.communication.dto

import com.google.gson.annotations.SerializedName

class SceneInDto(@SerializedName("type_id") var typeId: Int)
