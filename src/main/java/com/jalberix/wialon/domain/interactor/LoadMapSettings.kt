/*
 * Loads the saved settings and then the map session, in that order, and returns both as one pair
 * so a map gets them in a single result; nothing is kept between runs.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.MapSession
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.SettingsRepository
import javax.inject.Inject

/**
 * The settings a map applies, with the session its geofence tiles are drawn for.
 */
class LoadMapSettings @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val sessionRepository: SessionRepository
) : ResultUseCase<Pair<Settings, MapSession>>() {

    override suspend fun run() = right(settingsRepository.loadSettings() to sessionRepository.getMapSession())
}
