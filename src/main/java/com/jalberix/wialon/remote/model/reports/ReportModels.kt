package com.jalberix.wialon.remote.model.reports

/** A unit's speeding settings for reports. */
class ReportSettingsModel(val speedingMode: Int?, val speedLimit: Int?, val speedingMinDuration: Int?)

/** One report template's details: params is the template's JSON text. */
class ReportTemplateDetailsModel(val id: Long, val params: String)

/** The units, groups and geofences a report template is bound to; null where it is bound to none. */
class ReportBindingModel(
    var unitBindings: List<Long>?,
    var groupBindings: List<Long>?,
    var geoFencesBinding: List<String>?,
    var geoFencesGroupBinding: List<String>?,
    var unitsByGroupBinding: List<Long>?
)
