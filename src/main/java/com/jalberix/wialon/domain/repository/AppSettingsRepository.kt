/*
 * Keeps app-level settings and dialog state, plus the tab choices that the monitoring use cases
 * read and write.
 */
package com.jalberix.wialon.domain.repository

/**
 * What the app keeps about itself: the version to skip and the dates and choices of the rate-me,
 * survey and local-expiration dialogs. A date of 0 is unset.
 */
interface AppSettingsRepository {
    val neverShowRateDialog: Boolean
    val neverShowSurveyDialog: Boolean
    /**
     * Read-only here; this interface has no setter for it.
     */
    val isAppWhiteLabeled: Boolean
    /** A fresh install whose first start is not recorded yet. */
    val isFirstStart: Boolean

    fun getFirstInstallDate(): Long
    fun setFirstInstallDate(date: Long)
    fun getLastUpdateDate(): Long
    fun setLastUpdateDate(date: Long)
    fun getRateLaterDate(): Long
    fun setRateLaterDate(date: Long)
    fun getSurveyLaterDate(): Long
    fun setSurveyLaterDate(date: Long)
    /**
     * Takes no argument: these flags can only be switched on through this interface, and nothing
     * here clears them.
     */
    fun setNeverShowRateDialog()
    fun setNeverShowSurveyDialog()
    fun getVersionCodeToSkip(): Int
    fun setVersionCodeToSkip(versionCode: Int)
    /**
     * Follows the class rule that 0 means unset, like the other dates.
     */
    fun getLocalExpirationAlertDate(): Long
    fun setLocalExpirationAlertDate(date: Long)
    /**
     * The value GetMonitoringTab and SetMonitoringTab read and write.
     */
    fun getMonitoringTab(): Int
    fun setMonitoringTab(index: Int)
    /** The unit screen's tab and its panel's state chosen last. */
    fun getUnitInfoTab(): Pair<Int, Int>
    fun setUnitInfoTab(tab: Int, panelState: Int)
}
