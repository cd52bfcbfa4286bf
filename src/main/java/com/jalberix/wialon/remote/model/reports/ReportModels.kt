package com.jalberix.wialon.remote.model.reports

/** A unit's speeding settings for reports. */
class ReportSettingsModel(val speedingMode: Int?, val speedLimit: Int?, val speedingMinDuration: Int?)

/** One report template's details: params is the template's JSON text. */
class ReportTemplateDetailsModel(val id: Long, val params: String)
