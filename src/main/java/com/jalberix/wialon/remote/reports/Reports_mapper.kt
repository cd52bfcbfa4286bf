/*
 * Copies the three speeding settings of a remote ReportSettingsModel into the data-layer
 * ReportsSettingsData, field for field.
 */
package com.jalberix.wialon.remote.reports

import com.jalberix.wialon.data.repository.reports.ReportsSettingsData
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel

fun ReportSettingsModel.toData() = ReportsSettingsData(
    speedingMode = this.speedingMode,
	speedLimit = this.speedLimit,
	speedingMinDuration = this.speedingMinDuration,
)
