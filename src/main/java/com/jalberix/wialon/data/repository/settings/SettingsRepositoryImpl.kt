package com.jalberix.wialon.data.repository.settings

import android.content.Context
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.repository.SettingsRepository
import javax.inject.Inject

class SettingsRepositoryImpl @Inject constructor(context: Context) : SettingsRepository {

    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    override fun loadSettings() = Settings(preferences.getInt(BLOCK_SCREEN_MODE, 2))

    companion object {
        private const val BLOCK_SCREEN_MODE = "block_screen_mode"
    }
}
