/*
 * App-level settings in the "app_settings" preferences. They cover dates for install tracking and
 * the rate and survey prompts, never-show flags, a version code to skip, the last licence-expiry
 * alert and the chosen monitoring and unit tabs. Each setter writes asynchronously through apply,
 * and each getter falls back to a default when its key is absent: 0 for dates, tabs and the
 * version code, false for flags. The build kind is read from the application id, so the static
 * checks need no instance.
 */
package com.jalberix.wialon.data.repository.application

import android.content.Context
import com.jalberix.wialon.BuildConfig
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import javax.inject.Inject

class AppSettingsRepositoryImpl @Inject constructor(private val context: Context) : AppSettingsRepository {

    private val preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /**
     * Stays false until setNeverShowRateDialog; nothing here sets it back.
     */
    override val neverShowRateDialog get() = preferences.getBoolean(NEVER_RATE, false)
    override val neverShowSurveyDialog get() = preferences.getBoolean(NEVER_SURVEY, false)
    override val isAppWhiteLabeled get() = isWhiteLabel()
    /**
     * True only when no install or update date is stored and the package has never been updated.
     * An update makes the two package times differ, so this turns false even with nothing stored.
     */
    override val isFirstStart: Boolean
        get() = getFirstInstallDate() == 0L && getLastUpdateDate() == 0L &&
            context.packageManager.getPackageInfo(context.packageName, 0).let { it.firstInstallTime == it.lastUpdateTime }

    /**
     * Dates are kept as plain Longs, with 0 meaning not yet stored.
     */
    override fun getFirstInstallDate() = preferences.getLong(FIRST_INSTALL, 0)
    override fun setFirstInstallDate(date: Long) = putLong(FIRST_INSTALL, date)
    override fun getLastUpdateDate() = preferences.getLong(LAST_UPDATE, 0)
    override fun setLastUpdateDate(date: Long) = putLong(LAST_UPDATE, date)
    override fun getRateLaterDate() = preferences.getLong(RATE_LATER, 0)
    override fun setRateLaterDate(date: Long) = putLong(RATE_LATER, date)
    override fun getSurveyLaterDate() = preferences.getLong(SURVEY_LATER, 0)
    override fun setSurveyLaterDate(date: Long) = putLong(SURVEY_LATER, date)
    override fun setNeverShowRateDialog() = preferences.edit().putBoolean(NEVER_RATE, true).apply()
    override fun setNeverShowSurveyDialog() = preferences.edit().putBoolean(NEVER_SURVEY, true).apply()
    /**
     * 0 when no version was chosen to skip.
     */
    override fun getVersionCodeToSkip() = preferences.getInt(VERSION_CODE_TO_SKIP, 0)
    override fun setVersionCodeToSkip(versionCode: Int) = preferences.edit().putInt(VERSION_CODE_TO_SKIP, versionCode).apply()
    override fun getLocalExpirationAlertDate() = preferences.getLong(LOCAL_EXPIRATION_ALERT, 0)
    override fun setLocalExpirationAlertDate(date: Long) = putLong(LOCAL_EXPIRATION_ALERT, date)

    override fun getMonitoringTab() = preferences.getInt(MONITORING_TAB, 0)
    override fun setMonitoringTab(index: Int) = preferences.edit().putInt(MONITORING_TAB, index).apply()

    /**
     * Returns the tab and the panel state as a pair; the panel state defaults to 1, not 0.
     */
    override fun getUnitInfoTab() = preferences.getInt(UNIT_TAB, 0) to preferences.getInt(UNIT_PANEL_STATE, 1)
    override fun setUnitInfoTab(tab: Int, panelState: Int) =
        preferences.edit().putInt(UNIT_TAB, tab).putInt(UNIT_PANEL_STATE, panelState).apply()

    /**
     * Shared by all the Long date setters; like the others, it writes through apply.
     */
    private fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    companion object {
        private const val NEVER_RATE = "never_show_rate_dialog"
        private const val NEVER_SURVEY = "never_show_survey_dialog"
        private const val FIRST_INSTALL = "first_install_date"
        private const val LAST_UPDATE = "last_update_date"
        private const val RATE_LATER = "rate_later_date"
        private const val SURVEY_LATER = "survey_later_date"
        private const val VERSION_CODE_TO_SKIP = "version_code_to_skip"
        private const val LOCAL_EXPIRATION_ALERT = "local_expiration_alert_date"
        private const val MONITORING_TAB = "monitoring_tab"
        private const val UNIT_TAB = "unit_tab"
        private const val UNIT_PANEL_STATE = "unit_panel_state"

        /** Builds other than the stock ones carry a customer's brand. */
        fun isWhiteLabel() = !BuildConfig.APPLICATION_ID.startsWith("com.jalberix.wialon_")

        // True for any application id that holds "_local" anywhere.
        fun isLocal() = BuildConfig.APPLICATION_ID.contains("_local")
    }
}
