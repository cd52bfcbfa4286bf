package com.jalberix.wialon.data.repository.application

import android.content.Context
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import javax.inject.Inject

class AppSettingsRepositoryImpl @Inject constructor(context: Context) : AppSettingsRepository {

    private val preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    override fun getVersionCodeToSkip() = preferences.getInt(VERSION_CODE_TO_SKIP, 0)

    override fun setVersionCodeToSkip(versionCode: Int) =
        preferences.edit().putInt(VERSION_CODE_TO_SKIP, versionCode).apply()

    companion object {
        private const val VERSION_CODE_TO_SKIP = "version_code_to_skip"
    }
}
