/*
 * Stores the version code that ShouldShowAppUpdateDialog then compares against to keep the update
 * dialog hidden.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.repository.AppSettingsRepository
import javax.inject.Inject

class SaveVersionCodeToSkip @Inject constructor(private val appSettings: AppSettingsRepository) {

    fun setVersionCodeToSkip(versionCode: Int) = appSettings.setVersionCodeToSkip(versionCode)
}
