/*
 * Reduces a list of displayables to one value for a group control, always skipping members that
 * are not connected. Each helper has its own rule when members disagree: brightness averages,
 * scene falls back to VARIOUS, status prefers ON, and the rest return 0 or nulls.
 */
package com.draratra.wiz.data.interfaces

import com.draratra.wiz.data.entities.ColorWithWhite
import com.draratra.wiz.data.enums.status.LightStatus
import com.draratra.wiz.data.enums.types.StaticScene

// The value a group of lights shows, taken from its connected members: their common value
// (one light: its own), the empty value when none is connected or the members differ.

private fun <T> List<Displayable>.common(value: (Displayable) -> T): T? =
    filter { it.getIsConnected() }.map(value).distinct().singleOrNull()

fun getCurRealColorWithWhiteForConnectedPilotables(pilotables: List<Displayable>): ColorWithWhite? =
    pilotables.common { it.getCurColorWithWhite() }

/**
 * 0 both when no connected member has a colour and when they differ; for example, a red and a blue
 * light give 0.
 */
fun getCurRealRgbColorForConnectedPilotables(pilotables: List<Displayable>): Int =
    pilotables.common { it.getCurColorRgb() } ?: 0

fun getCurRealCwWwForConnectedPilotables(pilotables: List<Displayable>): Pair<Int?, Int?> =
    pilotables.common { it.getCurCwWw() } ?: Pair(null, null)

/** The mean dimming of the connected members. */
fun getCurRealBrightnessForConnectedPilotables(pilotables: List<Displayable>): Int =
    pilotables.filter { it.getIsConnected() }.mapNotNull { it.getCurDimming() }
        .takeIf { it.isNotEmpty() }?.average()?.toInt() ?: 0

/** Members playing different scenes show [StaticScene.VARIOUS]. */
fun getCurRealSceneForConnectedPilotables(pilotables: List<Displayable>): ISceneEntity? {
    // A connected member with no scene adds null, so one light on scene 5 and one with none give
    // two entries and VARIOUS; a list holding only null yields null through scenes[0]?.let.
    val scenes = pilotables.filter { it.getIsConnected() }.map { it.getCurScene()?.typeId }.distinct()
    return when (scenes.size) {
        0 -> null
        1 -> scenes[0]?.let { StaticScene.getSceneEntity(it) }
        else -> StaticScene.VARIOUS.scene
    }
}

fun getCurRealSpeedForConnectedPilotables(pilotables: List<Displayable>): Int =
    pilotables.common { it.getCurSceneSpeed() } ?: 0

/** ON when a connected member is on, else the first status of the first connected member. */
fun getCurRealStatusForConnectedPilotables(pilotables: List<Displayable>): LightStatus? {
    // orEmpty lets a member return a null status set.
    val statuses = pilotables.filter { it.getIsConnected() }.flatMap { it.getCurStatus().orEmpty() }
    // For example, one connected light off and one on gives ON; with none connected the list is
    // empty and the result is null.
    return if (LightStatus.ON in statuses) LightStatus.ON else statuses.firstOrNull()
}
