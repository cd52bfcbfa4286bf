package com.jalberix.wialon.presentation.mapper

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.presentation.model.PositionModel
import com.jalberix.wialon.presentation.model.UnitModel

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
    serverTimeZone = serverTime.timeZone
)

fun Position.toPresentation() = PositionModel(latitude, longitude, altitude, speed, course, satellitesCount, time, flag)
