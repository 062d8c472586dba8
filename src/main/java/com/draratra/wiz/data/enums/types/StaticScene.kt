/*
 * Defines a fixed catalogue of lighting scenes. Each entry carries an integer typeId, a name
 * string resource and two flags, and the getters map the entry to icons, backlight images, display
 * colours and an optional range of values. The typeId is the key that links an entry to everything
 * else: getFromId turns a raw id back into an entry, and the scene getters pass it through
 * getSceneEntity to a scene DAO. The TW and DW getters override a few entries and otherwise fall
 * back to the base getter. addScenesToDb hands every entry's id to SceneFactory.
 */
package com.draratra.wiz.data.enums.types

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.dto.factories.SceneFactory
import com.draratra.wiz.communication.dto.SceneInDto
import com.draratra.wiz.data.dao.ISceneDao
import com.draratra.wiz.data.entities.WizSceneEntity
import com.draratra.wiz.data.interfaces.ISceneEntity
import com.draratra.wiz.utils.extensions.getDrawableCompat

/**
 * Every typeId is unique: 1..33 are the entries flagged existsOnPlatformGlobally, and the
 * remaining entries use 0 or -1..-8. getFromId returns the first match, so a duplicate id would
 * make the later entry unreachable by id.
 */
enum class StaticScene(
    override val typeId: Int,
    @StringRes override val stringResId: Int,
    override val existsOnPlatformGlobally: Boolean,
    override val isDimmable: Boolean,
) : IStaticScene {

    // Used only locally
    ON(-6, R.string.Scene_Name_On, false, false),

    /**
     * ON and OFF are the only entries that are both local-only and not dimmable apart from UNKNOWN
     * and NO_PRESET.
     */
    OFF(-3, R.string.Scene_Name_Off,false, false),
    BRIGHTNESS_ONLY(-7, R.string.Scene_Name_Brightness_Only,false, true),
    COLOR(0, R.string.Scene_Name_Color,false, true),

    // Exists on platform
    OCEAN(1, R.string.Scene_Name_Ocean,true, true),
    ROMANCE(2, R.string.Scene_Name_Romance,true, true),
    SUNSET(3, R.string.Scene_Name_Sunset,true, true),
    PARTY(4, R.string.Scene_Name_Party,true, true),
    FIREPLACE(5, R.string.Scene_Name_Fireplace,true, true),
    COZY_WHITE(6, R.string.Scene_Name_Cozy,true, true),
    FOREST(7, R.string.Scene_Name_Forest,true, true),
    PASTEL_COLORS(8, R.string.Scene_Name_PastelColors,true, true),
    /**
     * WAKE_UP and NIGHT are the only platform entries with isDimmable false.
     */
    WAKE_UP(9, R.string.Scene_Name_WakeUp,true, false),
    BEDTIME(10, R.string.Scene_Name_Bedtime,true, true),
    WARM_WHITE(11, R.string.Scene_Name_WarmWhite,true, true),
    DAYLIGHT(12, R.string.Scene_Name_Daylight,true, true),
    COOL_WHITE(13, R.string.Scene_Name_CoolWhite,true, true),
    NIGHT(14, R.string.Scene_Name_NightLight,true, false),
    WORKING(15, R.string.Scene_Name_WorkOrStudy,true, true),
    RELAX(16, R.string.Scene_Name_Relax,true, true),
    TRUE_COLOR(17, R.string.Scene_Name_TrueColor,true, true),
    TV_TIME(18, R.string.Scene_Name_TVTime,true, true),
    PLANT_GROWTH(19, R.string.Scene_Name_PlantGrowth,true, true),
    SPRING(20, R.string.Scene_Name_Spring,true, true),
    SUMMER(21, R.string.Scene_Name_Summer,true, true),
    FALL(22, R.string.Scene_Name_Fall,true, true),
    DEEP_DIVE(23, R.string.Scene_Name_DeepDive,true, true),
    JUNGLE(24, R.string.Scene_Name_Jungle,true, true),
    MOJITO(25, R.string.Scene_Name_Mojito,true, true),
    CLUB(26, R.string.Scene_Name_Club,true, true),
    CHRISTMAS(27, R.string.Scene_Name_Christmas,true, true),
    HALLOWEEN(28, R.string.Scene_Name_Halloween,true, true),
    CANDLELIGHT(29, R.string.Scene_Name_Candle,true, true),
    GOLDEN_WHITE(30, R.string.Scene_Name_GoldenWhite,true, true),
    PULSE(31, R.string.Scene_Name_Pulse,true, true),
    STEAMPUNK(32, R.string.Scene_Name_Steampunk,true, true),
    DIWALI(33, R.string.Scene_Name_Diwali,true, true),

    /**
     * UNKNOWN's id -1 is the same value as SCENE_NOT_EXISTS in the companion object. VARIOUS and
     * VARIOUS_COLOR_TEMPERATURE share one name resource and differ only by id.
     */
    UNKNOWN(-1, R.string.Scene_Name_Unknown,false, false),
    VARIOUS(-2, R.string.Scene_Name_Various,false, true),
    VARIOUS_COLOR_TEMPERATURE(-4, R.string.Scene_Name_Various,false, true),
    NO_PRESET(-5, R.string.Schedules_No_Preset,false, false),
    WHITE(-8, R.string.Scene_Name_White,false, true);

    /**
     * This `when` has no else branch, so it must stay exhaustive. Adding an entry without a branch
     * here, or in iconResIdSmall, stops compilation, while the getters that use else silently fall
     * back.
     */
    override val iconResIdBig: Int
        get() = when (this) {
            ON -> R.drawable.icon_on
            OFF -> R.drawable.icon_off
            BRIGHTNESS_ONLY -> R.drawable.ic_brightness_more

            // These two entries return a transparent colour resource instead of a scene drawable.
            COLOR,
            UNKNOWN -> R.color.transparent

            OCEAN -> R.drawable.scene_ocean_big
            ROMANCE -> R.drawable.scene_romance_big
            SUNSET -> R.drawable.scene_sunset_big
            PARTY -> R.drawable.scene_party_big
            FIREPLACE -> R.drawable.scene_fireplace_big
            COZY_WHITE -> R.drawable.scene_cozy_white_big
            FOREST -> R.drawable.scene_forest_big
            PASTEL_COLORS -> R.drawable.scene_pastel_colors_big
            WAKE_UP -> R.drawable.scene_wakeup_big
            BEDTIME -> R.drawable.scene_bedtime_big
            WARM_WHITE -> R.drawable.scene_warm_white_big
            DAYLIGHT -> R.drawable.scene_daylight_big
            COOL_WHITE -> R.drawable.scene_cool_white_big
            NIGHT -> R.drawable.scene_night_light_big
            WORKING -> R.drawable.scene_work_or_study_big
            RELAX -> R.drawable.scene_relax_big
            TRUE_COLOR -> R.drawable.scene_true_color_big
            TV_TIME -> R.drawable.scene_tv_time_big
            PLANT_GROWTH -> R.drawable.scene_plants_growth_big
            SPRING -> R.drawable.scene_spring_big
            SUMMER -> R.drawable.scene_summer_big
            FALL -> R.drawable.scene_fall_big
            DEEP_DIVE -> R.drawable.scene_deep_dive_big
            JUNGLE -> R.drawable.scene_jungle_big
            MOJITO -> R.drawable.scene_mojito_big
            CLUB -> R.drawable.scene_jazz_big
            CHRISTMAS -> R.drawable.scene_christmas_big
            DIWALI -> R.drawable.scene_diwali_big
            HALLOWEEN -> R.drawable.scene_halloween_big
            CANDLELIGHT -> R.drawable.scene_candle_big
            GOLDEN_WHITE -> R.drawable.scene_golden_white_big
            PULSE -> R.drawable.scene_pulse_big
            STEAMPUNK -> R.drawable.scene_steampunk_big

            VARIOUS,
            VARIOUS_COLOR_TEMPERATURE -> R.drawable.ic_color_gradient

            NO_PRESET -> R.drawable.scene_no_preset_big
            WHITE -> R.drawable.scene_white_rc_big
        }

    /**
     * Five entries get their own tw drawable here, and every other entry falls through to
     * iconResIdBig. For example, CHRISTMAS gives scene_christmas_tw_big here but
     * scene_christmas_big from the DW getter below.
     */
    @get:DrawableRes
    override val iconResIdBigTW: Int
        get() = when (this) {
            WAKE_UP -> R.drawable.scene_wakeup_tw_big
            BEDTIME -> R.drawable.scene_bedtime_tw_big
            RELAX -> R.drawable.scene_relax_tw_big
            TV_TIME -> R.drawable.scene_tv_time_tw_big
            CHRISTMAS -> R.drawable.scene_christmas_tw_big
            else -> iconResIdBig
        }

    /**
     * This differs from the TW getter only by leaving out CHRISTMAS, which therefore falls back to
     * iconResIdBig.
     */
    @get:DrawableRes
    override val iconResIdBigDW: Int
        get() = when (this) {
            WAKE_UP -> R.drawable.scene_wakeup_tw_big
            BEDTIME -> R.drawable.scene_bedtime_tw_big
            RELAX -> R.drawable.scene_relax_tw_big
            TV_TIME -> R.drawable.scene_tv_time_tw_big
            else -> iconResIdBig
        }

    override val iconResIdSmall: Int
        get() = when (this) {
            ON -> R.drawable.icon_on
            OFF -> R.drawable.icon_off

            // BRIGHTNESS_ONLY has a real big icon but gets the transparent resource in the small
            // set.
            BRIGHTNESS_ONLY,
            COLOR,
            UNKNOWN -> R.color.transparent

            OCEAN -> R.drawable.scene_ocean_small
            ROMANCE -> R.drawable.scene_romance_small
            SUNSET -> R.drawable.scene_sunset_small
            PARTY -> R.drawable.scene_party_small
            FIREPLACE -> R.drawable.scene_fireplace_small
            COZY_WHITE -> R.drawable.scene_cozy_white_small
            FOREST -> R.drawable.scene_forest_small
            PASTEL_COLORS -> R.drawable.scene_pastel_colors_small
            WAKE_UP -> R.drawable.scene_wakeup_small
            BEDTIME -> R.drawable.scene_bedtime_small
            WARM_WHITE -> R.drawable.scene_warm_white_small
            DAYLIGHT -> R.drawable.scene_daylight_small
            COOL_WHITE -> R.drawable.scene_cool_white_small
            NIGHT -> R.drawable.scene_night_light_small
            WORKING -> R.drawable.scene_work_or_study_small
            RELAX -> R.drawable.scene_relax_small
            TRUE_COLOR -> R.drawable.scene_true_color_small
            TV_TIME -> R.drawable.scene_tv_time_small
            PLANT_GROWTH -> R.drawable.scene_plants_growth_small
            SPRING -> R.drawable.scene_spring_small
            SUMMER -> R.drawable.scene_summer_small
            FALL -> R.drawable.scene_fall_small
            DEEP_DIVE -> R.drawable.scene_deep_dive_small
            JUNGLE -> R.drawable.scene_jungle_small
            MOJITO -> R.drawable.scene_mojito_small
            CLUB -> R.drawable.scene_jazz_small
            CHRISTMAS -> R.drawable.scene_christmas_small
            DIWALI -> R.drawable.scene_diwali_small
            HALLOWEEN -> R.drawable.scene_halloween_small
            CANDLELIGHT -> R.drawable.scene_candle_small
            GOLDEN_WHITE -> R.drawable.scene_golden_white_small
            PULSE -> R.drawable.scene_pulse_small
            STEAMPUNK -> R.drawable.scene_steampunk_small

            VARIOUS,
            VARIOUS_COLOR_TEMPERATURE -> R.drawable.ic_color_gradient

            NO_PRESET -> R.drawable.scene_no_preset_small
            WHITE -> R.drawable.scene_white_rc_big
        }

    /**
     * This follows the same pattern as iconResIdBigTW, with the same five overrides, falling back
     * to iconResIdSmall.
     */
    @get:DrawableRes
    override val iconResIdSmallTW: Int
        get() = when (this) {
            WAKE_UP -> R.drawable.scene_wakeup_tw_small
            BEDTIME -> R.drawable.scene_bedtime_tw_small
            RELAX -> R.drawable.scene_relax_tw_small
            TV_TIME -> R.drawable.scene_tv_time_tw_small
            CHRISTMAS -> R.drawable.scene_christmas_tw_small
            else -> iconResIdSmall
        }

    /**
     * These are the same four overrides as iconResIdBigDW, so CHRISTMAS again takes the plain
     * small icon.
     */
    @get:DrawableRes
    override val iconResIdSmallDW: Int
        get() = when (this) {
            WAKE_UP -> R.drawable.scene_wakeup_tw_small
            BEDTIME -> R.drawable.scene_bedtime_tw_small
            RELAX -> R.drawable.scene_relax_tw_small
            TV_TIME -> R.drawable.scene_tv_time_tw_small
            else -> iconResIdSmall
        }

    /**
     * WARM_WHITE and WHITE share one backlight image. ON, OFF, BRIGHTNESS_ONLY, COLOR, UNKNOWN,
     * VARIOUS, VARIOUS_COLOR_TEMPERATURE and NO_PRESET reach the else branch and get the
     * transparent resource.
     */
    @get:DrawableRes
    override val backlightResId: Int
        get() = when (this) {
            OCEAN -> R.drawable.scene_ocean_backlight
            ROMANCE -> R.drawable.scene_romance_backlight
            SUNSET -> R.drawable.scene_sunset_backlight
            PARTY -> R.drawable.scene_party_backlight
            FIREPLACE -> R.drawable.scene_fireplace_backlight
            COZY_WHITE -> R.drawable.scene_cozy_white_backlight
            FOREST -> R.drawable.scene_forest_backlight
            PASTEL_COLORS -> R.drawable.scene_pastel_colors_backlight
            WAKE_UP -> R.drawable.scene_wakeup_backlight
            BEDTIME -> R.drawable.scene_bedtime_backlight
            WARM_WHITE,
            WHITE ->R.drawable.scene_warm_white_backlight

            DAYLIGHT -> R.drawable.scene_daylight_backlight
            COOL_WHITE -> R.drawable.scene_cool_white_backlight
            NIGHT -> R.drawable.scene_night_light_backlight
            WORKING -> R.drawable.scene_work_or_study_backlight
            RELAX -> R.drawable.scene_relax_backlight
            TRUE_COLOR -> R.drawable.scene_true_color_backlight
            TV_TIME -> R.drawable.scene_tv_time_backlight
            PLANT_GROWTH -> R.drawable.scene_plants_growth_backlight
            SPRING -> R.drawable.scene_spring_backlight
            SUMMER -> R.drawable.scene_summer_backlight
            FALL -> R.drawable.scene_fall_backlight
            DEEP_DIVE -> R.drawable.scene_deep_dive_backlight
            JUNGLE -> R.drawable.scene_jungle_backlight
            MOJITO -> R.drawable.scene_mojito_backlight
            CLUB -> R.drawable.scene_jazz_backlight
            CHRISTMAS -> R.drawable.scene_christmas_backlight
            DIWALI -> R.drawable.scene_diwali_backlight
            HALLOWEEN -> R.drawable.scene_halloween_backlight
            CANDLELIGHT -> R.drawable.scene_candle_backlight
            GOLDEN_WHITE -> R.drawable.scene_golden_white_backlight
            PULSE -> R.drawable.scene_pulse_backlight
            STEAMPUNK -> R.drawable.scene_steampunk_backlight

            else -> R.color.transparent
        }

    /**
     * These are the TW overrides for the backlight images, covering the same five entries as the
     * TW icons, and they fall back to backlightResId.
     */
    @get:DrawableRes
    override val backlightResIdTW: Int
        get() = when (this) {
            WAKE_UP -> R.drawable.scene_wakeup_tw_backlight
            BEDTIME -> R.drawable.scene_bedtime_tw_backlight
            RELAX -> R.drawable.scene_relax_tw_backlight
            TV_TIME -> R.drawable.scene_tv_time_tw_backlight
            CHRISTMAS -> R.drawable.scene_christmas_tw_backlight
            else -> backlightResId
        }

    /**
     * These are the DW overrides without CHRISTMAS, mirroring iconResIdBigDW.
     */
    @get:DrawableRes
    override val backlightResIdDW: Int
        get() = when (this) {
            WAKE_UP -> R.drawable.scene_wakeup_tw_backlight
            BEDTIME -> R.drawable.scene_bedtime_tw_backlight
            RELAX -> R.drawable.scene_relax_tw_backlight
            TV_TIME -> R.drawable.scene_tv_time_tw_backlight
            else -> backlightResId
        }

    /**
     * The colour is parsed from its string on every access, and Color.parseColor throws
     * IllegalArgumentException for a malformed string. Entries without a branch, such as ON or
     * VARIOUS, get the else value.
     */
    @get:ColorInt
    override val representColor: Int
        get() = when (this) {
            OCEAN -> Color.parseColor("#92CFD4")
            ROMANCE -> Color.parseColor("#7B79B2")
            SUNSET -> Color.parseColor("#FEB63F")
            PARTY -> Color.parseColor("#EB56A5")
            FIREPLACE -> Color.parseColor("#E4AA08")
            COZY_WHITE -> Color.parseColor("#FCE383")
            FOREST -> Color.parseColor("#C5E053")
            PASTEL_COLORS -> Color.parseColor("#B35EA1")
            WAKE_UP -> Color.parseColor("#D8F0FF")
            BEDTIME -> Color.parseColor("#FADFAF")
            WARM_WHITE -> Color.parseColor("#FEF9CF")
            DAYLIGHT -> Color.parseColor("#E3F3FD")
            COOL_WHITE -> Color.parseColor("#C4E8F9")
            NIGHT -> Color.parseColor("#8D8D8D")
            WORKING -> Color.parseColor("#E9FBFE")
            RELAX -> Color.parseColor("#FFCEFF")
            TRUE_COLOR -> Color.parseColor("#FFF8D3")
            TV_TIME -> Color.parseColor("#88C9FF")
            PLANT_GROWTH -> Color.parseColor("#FFA6EE")
            SPRING -> Color.parseColor("#FFD4E3")
            SUMMER -> Color.parseColor("#FFD700")
            FALL -> Color.parseColor("#F5A764")
            DEEP_DIVE -> Color.parseColor("#229BFF")
            JUNGLE -> Color.parseColor("#13AE13")
            MOJITO -> Color.parseColor("#7FFC7F")
            CLUB -> Color.parseColor("#F59858")
            CHRISTMAS -> Color.parseColor("#4BC24B")
            DIWALI -> Color.parseColor("#FFD79A")
            HALLOWEEN -> Color.parseColor("#FFA940")
            CANDLELIGHT -> Color.parseColor("#FDDC0D")
            GOLDEN_WHITE -> Color.parseColor("#FFEB6F")
            PULSE -> Color.parseColor("#FFE632")
            STEAMPUNK -> Color.parseColor("#FDF9CF")

            else -> Color.parseColor("#FFFFFF")
        }

    /**
     * This is a separate table from representColor and is not derived from it. PARTY's single
     * colour is absent from its array, and NIGHT's two values differ.
     */
    @get:ColorInt
    override val representColorArray: Array<Int>
        get() = when (this) {
            OCEAN -> arrayOf("#92CFD4", "#227EC0", "#757DB8")
            ROMANCE -> arrayOf("#7B79B2","#9E77AE","#DF89B4")
            SUNSET -> arrayOf("#FEB63F","#F0574B","#BB52EB")
            PARTY -> arrayOf("#A26C9F","#E64049","#90BE24","#73B2DF")
            FIREPLACE -> arrayOf("#E53F21","#DB8A42","#E4AA08")
            COZY_WHITE -> arrayOf("#FCE383")
            FOREST -> arrayOf("#FFF158","#C5E053","#93D059")
            PASTEL_COLORS -> arrayOf("#B3E2F0","#C0DD99","#FFEE87","#F2A8A1")
            WAKE_UP -> arrayOf("#D8F0FF", "#EA92E4")
            BEDTIME -> arrayOf("#FADFAF","#F8957D","#575757")
            WARM_WHITE -> arrayOf("#FEF9CF")
            DAYLIGHT -> arrayOf("#E3F3FD")
            COOL_WHITE -> arrayOf("#C4E8F9")
            NIGHT -> arrayOf("#EDEEE6")
            WORKING -> arrayOf("#E9FBFE")
            RELAX -> arrayOf("#FFCEFF")
            TRUE_COLOR -> arrayOf("#FFF8D3")
            TV_TIME -> arrayOf("#88C9FF")
            PLANT_GROWTH -> arrayOf("#FFA6EE")
            SPRING -> arrayOf("#C3FFC3","#FFD4E3","#FFF6E6")
            SUMMER -> arrayOf("#EBA15E","#FFD700","#D4EF8C")
            FALL -> arrayOf("#F68035","#F5A764","#FFD700")
            DEEP_DIVE -> arrayOf("#358CD3","#229BFF","#7EC5FF")
            JUNGLE -> arrayOf("#13AE13","#74C51D","#FDEB29")
            MOJITO -> arrayOf("#7FFC7F","#E5FFC4","#DEFFFF")
            CLUB -> arrayOf("#FFEA4B","#F59858","#D59569")
            CHRISTMAS -> arrayOf("#FF3B3B", "#4BC24B")
            HALLOWEEN -> arrayOf("#FF8858", "#FFA940","#FFE34D")
            CANDLELIGHT -> arrayOf("#FDDC0D")
            GOLDEN_WHITE -> arrayOf("#FFEB6F")
            PULSE -> arrayOf("#FFE632")
            STEAMPUNK -> arrayOf("#FDF9CF")
            NO_PRESET -> arrayOf("#FFFFFF")
            else -> arrayOf("#FFFFFF")
        }.map { Color.parseColor(it) }.toTypedArray()

    /**
     * Each read queries the DAO again through getSceneEntity; nothing is cached on the entry. The
     * result is null when the DAO holds no row for this typeId.
     */
    override val scene: ISceneEntity?
        get() = getSceneEntity(typeId)

    /**
     * When the lookup returns null, this hands back a newly constructed WizSceneEntity on every
     * read, so callers never receive null.
     */
    override val certainScene: ISceneEntity
        get() = getSceneEntity(typeId) ?: WizSceneEntity()

    /**
     * Enum entries are single shared instances, so a value stored here is seen by every holder of
     * that entry for the life of the process.
     */
    private var temperature: IntRange? = null
    /**
     * Writes only the per-entry field above; passing null clears it.
     */
    override fun setTemperature(temperature: IntRange?) {
        this.temperature = temperature
    }

    /**
     * The result depends only on which entry this is. WARM_WHITE, DAYLIGHT and COOL_WHITE each
     * return their fixed range, for example DAYLIGHT gives 4050..4350, which holds 301 values.
     * Every other entry returns null.
     */
    override fun getTemperature(): IntRange? {
        return when (this) {
            WARM_WHITE -> 2700..3000
            DAYLIGHT -> 4050..4350
            COOL_WHITE -> 6200..6500
            else -> null
        }
    }

    /**
     * A null context returns null without touching resources. This always uses iconResIdBig and
     * ignores the TW and DW variants.
     */
    override fun getDrawable(context: Context?): Drawable? {
        return context?.getDrawableCompat(iconResIdBig)
    }

    /**
     * A null context yields null instead of a name, so callers must handle a missing label.
     */
    override fun getName(context: Context?): String? {
        return context?.getString(stringResId)
    }

    /**
     * The true set has 14 listed entries, and it is not taken from the colour arrays. CHRISTMAS,
     * WAKE_UP, BEDTIME and HALLOWEEN have several colours yet return false.
     */
    override val isDynamic: Boolean
        get() = when (this) {
            OCEAN,
            ROMANCE,
            SUNSET,
            PARTY,
            FIREPLACE,

            FOREST,
            PASTEL_COLORS,

            SPRING,
            SUMMER,
            FALL,
            DEEP_DIVE,
            JUNGLE,
            MOJITO,
            CLUB -> true
            else -> false
        }

    companion object {
        /**
         * Because UNKNOWN also uses -1, getFromId(SCENE_NOT_EXISTS) returns UNKNOWN rather than
         * null.
         */
        val SCENE_NOT_EXISTS = -1

        /**
         * Scans entries in declaration order. A null typeId never matches, so the loop runs to the
         * end and returns null. An id outside the table, such as 34, also returns null.
         */
        fun getFromId(typeId: Int?): StaticScene? {
            for (scene in entries) {
                if (typeId != null && scene.typeId == typeId) {
                    return scene
                }
            }
            return null
        }

        /**
         * This overload fixes the DAO to Wiz.iSceneDao, which is the path the scene and
         * certainScene getters take.
         */
        fun getSceneEntity(typeId: Int): ISceneEntity? {
            return getSceneEntity(typeId, Wiz.iSceneDao)
        }

        /**
         * The DAO is only queried for ids that belong to some entry. For example, 99 returns null
         * with no DAO call, while -8 passes the guard and gets whatever getById(-8) returns,
         * possibly null. Passing the DAO explicitly lets a caller use another implementation.
         */
        fun getSceneEntity(typeId: Int, sceneDao: ISceneDao<ISceneEntity>): ISceneEntity? {
            return if (entries.any { it.typeId == typeId }) {
                sceneDao.getById(typeId)
            } else {
                null
            }
        }

        /**
         * This covers every entry, the local-only ones included, which is 42 in all. The ids are
         * passed to SceneFactory.create in declaration order. map builds the whole DTO list first,
         * and forEach then creates them one by one.
         */
        fun addScenesToDb() {
            entries.map { SceneInDto(it.typeId) }.forEach { SceneFactory.create(it) }
        }
    }
}
