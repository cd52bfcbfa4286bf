/*
 * Records the current time in milliseconds as the date the local expiration alert was shown;
 * GetLocalExpirationInfo holds the alert back for a day after it.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import javax.inject.Inject

class SetDateOfLocalExpirationAlertShown @Inject constructor(private val appSettings: AppSettingsRepository) : UseCase() {

    override suspend fun run() = right(appSettings.setLocalExpirationAlertDate(System.currentTimeMillis()))
}
