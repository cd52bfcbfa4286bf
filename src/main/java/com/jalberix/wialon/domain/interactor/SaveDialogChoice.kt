/*
 * Stores the user's choice for the rate-me and survey dialogs in the app settings: the later
 * choices record the current time in epoch milliseconds, and the never choices set a flag.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.repository.AppSettingsRepository
import javax.inject.Inject

/**
 * The user's answer to the rate-me and survey dialogs: ask later, or never again.
 */
class SaveDialogChoice @Inject constructor(private val appSettings: AppSettingsRepository) {

    fun rateLater() = appSettings.setRateLaterDate(System.currentTimeMillis())

    fun neverRate() = appSettings.setNeverShowRateDialog()

    fun surveyLater() = appSettings.setSurveyLaterDate(System.currentTimeMillis())

    fun neverSurvey() = appSettings.setNeverShowSurveyDialog()
}
