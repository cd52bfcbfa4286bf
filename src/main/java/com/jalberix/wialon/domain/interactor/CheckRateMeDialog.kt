/*
 * Decides whether to show the rate-me dialog from stored dates, returning false when it is
 * disabled or the app is white-labeled. A zero date means it was never stored; the first run and
 * the first run after updating only record a date and return false.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.repository.AppSettingsRepository

import javax.inject.Inject

class CheckRateMeDialog
@Inject
constructor(private val appSettings: AppSettingsRepository) {

    fun shouldShowRateMeDialog() = when {

        appSettings.neverShowRateDialog || appSettings.isAppWhiteLabeled -> false
        else -> {
            var showDialog = false
            val isFirstRun = appSettings.isFirstStart //is run from scratch
            val installDate = appSettings.getFirstInstallDate()
            val updateDate = appSettings.getLastUpdateDate()
            val rateLaterDate = appSettings.getRateLaterDate()
            val currentTime = System.currentTimeMillis()
            if (isFirstRun) { //save first install date
                appSettings.setFirstInstallDate(System.currentTimeMillis())
            } else if (rateLaterDate != 0L && currentTime - rateLaterDate > MILLIS_SINCE_UPDATE) {
                showDialog = true
            } else if (installDate != 0L && currentTime - installDate > MILLIS_SINCE_FRESH_INSTALL && rateLaterDate == 0L) {
                showDialog = true
            } else if (installDate == 0L) {
                if (updateDate == 0L) { //first updating with the feature
                    appSettings.setLastUpdateDate(System.currentTimeMillis())
                } else if (currentTime - updateDate > MILLIS_SINCE_UPDATE && rateLaterDate == 0L) { //3 days after update
                    showDialog = true
                }
            }
            showDialog
        }
    }

    companion object {
        const val MILLIS_SINCE_UPDATE = 259200000 //3 days since last update
        const val MILLIS_SINCE_FRESH_INSTALL = 604800000 //one week since first install
    }
}
