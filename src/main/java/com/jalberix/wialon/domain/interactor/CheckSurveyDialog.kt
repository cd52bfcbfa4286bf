/*
 * Decides whether to show the survey dialog; it stays off when disabled or white-labeled, and
 * otherwise needs the rate dialog to have been refused or postponed.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.repository.AppSettingsRepository

import javax.inject.Inject

class CheckSurveyDialog
@Inject
constructor(private val appSettings: AppSettingsRepository) {

    fun shouldShowSurveyDialog(): Boolean {
        return when {
            appSettings.neverShowSurveyDialog || appSettings.isAppWhiteLabeled -> false
            else -> {
                var showDialog = false
                val rateLaterDate = appSettings.getRateLaterDate()
                val surveyLaterDate = appSettings.getSurveyLaterDate()
                val currentTime = System.currentTimeMillis()

                val surveyShouldBeShown = appSettings.neverShowRateDialog || rateLaterDate != 0L
                // With surveyLaterDate still 0 the difference is the whole current time, so the
                // survey shows at once; after a postpone it waits two days.
                if (surveyShouldBeShown && currentTime - surveyLaterDate > MILLIS_SINCE_UPDATE) {
                    showDialog = true
                }
                showDialog
            }
        }
    }

    companion object {
        const val MILLIS_SINCE_UPDATE = 172800000 //two days
    }
}
