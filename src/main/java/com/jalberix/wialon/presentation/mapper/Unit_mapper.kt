/*
 * Converts domain units and positions into presentation models. Times in seconds become
 * milliseconds, the connection status becomes a flag, and the device camera mask is combined with
 * the user's camera entries to build the video settings.
 */
package com.jalberix.wialon.presentation.mapper

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.presentation.model.PositionModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.video.settings.VideoSettingCameraPresentation
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation.Companion.FLAG_VISIBLE
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation.Companion.MAX_AVAILABLE_CAMERAS

/**
 * For example, a messageTime of 12 becomes 12000. A null state leaves both state and ignition
 * null, and isOnline holds only for a connection status of exactly 1.
 */
fun AppUnit.toPresentation(state: UnitState? = null) = UnitModel(
    id = id,
    name = name,
    iconUrl = iconUrl,
    position = position?.toPresentation(),
    hasCommands = hasCommands,
    hasReportTemplates = hasReportTemplates,
    messageTime = messageTime?.times(1000),
    serverTime = serverTime.time * 1000,
    state = state?.state,
    ignition = state?.ignition,
    isOnline = unitConnectionStatus == 1,
    serverTimeZone = serverTime.timeZone,
    videoSettings = videoSettings()
)

/**
 * The cameras of the unit's device (camera n is bit n - 1 of its channel mask) and those the user
 * named; a camera's name and flags are the user's, else blank and visible.
 */
private fun AppUnit.videoSettings() = videoChannelMask?.takeIf { it != 0 }?.let { mask ->
    val available = (1..MAX_AVAILABLE_CAMERAS).filter { mask shr (it - 1) and 1 == 1 }
    // A null or zero mask gives null settings, even when the user has named cameras. For example,
    // with at least three cameras allowed, mask 5 (binary 101) gives available = [1, 3]. A user
    // camera 4 then makes the list [1, 3, 4], sorted and without duplicates, and camera 4 is built
    // as not available.
    VideoSettingsPresentation((available + videoCameras.orEmpty().map { it.first }).distinct().sorted().map { id ->
        val camera = videoCameras?.firstOrNull { it.first == id }
        VideoSettingCameraPresentation(id, camera?.third.orEmpty(), camera?.second ?: FLAG_VISIBLE, id in available)
    }.toMutableList())
}

fun Position.toPresentation() = PositionModel(latitude, longitude, altitude, speed, course, satellitesCount, time, flag)
