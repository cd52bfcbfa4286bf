package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.Settings

interface SettingsRepository {
    fun loadSettings(): Settings
}
