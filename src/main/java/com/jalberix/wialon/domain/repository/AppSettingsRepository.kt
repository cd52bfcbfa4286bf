package com.jalberix.wialon.domain.repository

interface AppSettingsRepository {
    fun getVersionCodeToSkip(): Int
    fun setVersionCodeToSkip(versionCode: Int)
}
