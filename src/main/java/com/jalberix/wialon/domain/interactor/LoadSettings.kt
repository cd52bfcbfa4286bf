/*
 * Loads the settings from the repository on each run and returns them as the success value;
 * LoadMapSettings pairs the same load with the map session.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.repository.SettingsRepository
import javax.inject.Inject

class LoadSettings @Inject constructor(private val repository: SettingsRepository) : ResultUseCase<Settings>() {

    override suspend fun run() = right(repository.loadSettings())
}
