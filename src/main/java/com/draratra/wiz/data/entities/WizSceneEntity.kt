/*
 * Stored scene row holding only its type id, the key SceneDao upserts and looks scenes up by.
 */
package com.draratra.wiz.data.entities

import com.draratra.wiz.data.interfaces.ISceneEntity
import com.google.gson.annotations.SerializedName

/** A scene row of the store, one per StaticScene. */
class WizSceneEntity : ISceneEntity {
    @SerializedName("type_id") override var typeId: Int? = null
}
