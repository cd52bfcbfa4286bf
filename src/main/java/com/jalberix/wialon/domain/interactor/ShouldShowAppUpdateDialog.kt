/*
 * Compares an offered version code with the one stored as skipped: with 42 skipped, 42 gives false
 * and 43 gives true.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.repository.AppSettingsRepository
import javax.inject.Inject

class ShouldShowAppUpdateDialog @Inject constructor(private val appSettings: AppSettingsRepository) {

    /**
     * The dialog is shown for every version but the one the user chose to skip.
     */
    fun shouldShowAppUpdateDialog(availableVersionCode: Int) =
        availableVersionCode != appSettings.getVersionCodeToSkip()
}
