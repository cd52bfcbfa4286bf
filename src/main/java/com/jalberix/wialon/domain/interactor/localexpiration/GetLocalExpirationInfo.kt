/*
 * Combines the account expiration from the session with the last alert time stored by
 * SetDateOfLocalExpirationAlertShown. It returns the days left only for a local licence that runs
 * out soon and was not alerted in the last 24 hours.
 */
package com.jalberix.wialon.domain.interactor.localexpiration

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * A local server whose licence runs out soon, once a day: NoData otherwise.
 */
class GetLocalExpirationInfo @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val appSettings: AppSettingsRepository
) : ResultUseCase<LocalExpirationInfo>() {

    override suspend fun run(): Any {
        val expiration = sessionRepository.getAccountExpiration()
        // Counts a rolling 24 hours in milliseconds, not a calendar day: an alert shown at 10:00
        // and checked at 09:00 the next day is 23 hours old, so shownToday stays true.
        val shownToday = System.currentTimeMillis() - appSettings.getLocalExpirationAlertDate() < TimeUnit.DAYS.toMillis(1)
        return if (expiration.isLocal && expiration.isExpiringSoon && !shownToday) {
            right(LocalExpirationInfo(expiration.daysLeft))
        } else {
            // Every other case, including a licence that is not local, gives NoData.
            left(Failure.NoData)
        }
    }
}
