/*
 * Server calls for reports: reading what each template of a resource is bound to, running a
 * template over one object and interval, and exporting the result as a PDF. The export takes no
 * template or object, so it must follow generateReport on the same session, as
 * ReportsRepositoryImpl calls them.
 */
package com.jalberix.wialon.data.repository.reports

interface ReportsRemote {
    /** The bindings of the resource's report templates. */
    fun getTemplatesDetails(resourceId: Long, templateIds: List<Long>, sid: String): List<ReportTemplateDetailsData>

    /**
     * Executes the template over the object and the interval (seconds); a geofence is the object
     * secId of its resource. Throws when the result holds nothing.
     */
    fun generateReport(resourceId: Long, templateId: Long, objectId: Long, objectSecId: Long, from: Long, to: Long, sid: String)

    /** The executed report as a PDF file of the page orientation given. */
    fun exportPdfReport(orientation: String, sid: String): ByteArray
}

/** What a template is bound to; null where it is bound to nothing of that kind. */
class ReportBindingData(
    val unitBindings: List<Long>?,
    val groupBindings: List<Long>?,
    val unitsByGroupBindings: List<Long>?,
    val geoFencesBinding: List<String>?,
    val geoFencesGroupBinding: List<String>?
)

/**
 * Pairs a template id with its bindings; the repository keys its bindings map by this id.
 */
class ReportTemplateDetailsData(val id: Long, val bindings: ReportBindingData)

/**
 * Each value is null when the server gives none.
 */
class ReportsSettingsData(val speedingMode: Int?, val speedLimit: Int?, val speedingMinDuration: Int?)
