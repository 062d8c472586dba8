/*
 * Contract for the app's predefined scenes: ids and flags, big, small and backlight art in plain,
 * TW and DW variants, representative colours, and the stored scene entity. The temperature range
 * goes through a setter and getter pair. scene may be null, while certainScene always yields an
 * entity.
 */
package com.draratra.wiz.data.enums.types

import android.content.Context
import android.graphics.drawable.Drawable
import com.draratra.wiz.data.interfaces.ISceneEntity

/** A scene the app knows: its ids, art, colours and stored entity. */
interface IStaticScene {
    val typeId: Int
    val stringResId: Int
    val existsOnPlatformGlobally: Boolean
    val isDimmable: Boolean
    val iconResIdBig: Int
    val iconResIdBigTW: Int
    val iconResIdBigDW: Int
    val iconResIdSmall: Int
    val iconResIdSmallTW: Int
    val iconResIdSmallDW: Int
    val backlightResId: Int
    val backlightResIdTW: Int
    val backlightResIdDW: Int
    val representColor: Int
    val representColorArray: Array<Int>
    val scene: ISceneEntity?
    val certainScene: ISceneEntity
    val isDynamic: Boolean
    fun setTemperature(temperature: IntRange?)
    fun getTemperature(): IntRange?
    fun getDrawable(context: Context?): Drawable?
    fun getName(context: Context?): String?
}
