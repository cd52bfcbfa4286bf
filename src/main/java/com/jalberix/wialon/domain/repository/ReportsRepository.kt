/*
 * Runs reports: it lists templates and the geofences and groups a report can cover, builds a
 * report into a PDF, and keeps the latest result so it can be read again later. isReportExecuting,
 * hasReportResult and getReportResult let a caller tell a report still running from one that
 * finished or failed; getReportResult throws for a failed one.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.entities.reports.ReportResult
import com.jalberix.wialon.domain.entities.reports.Template

interface ReportsRepository {
    fun isReportExecuting(): Boolean

    /** The report templates of the user's resources, from the server. */
    fun getTemplates(): List<Template>

    /** The geofences and geofence groups of the user's resources, from the server. */
    fun getGeoFences(): Pair<List<GeoFenceDomainEntity>, List<GeoFencesGroup>>

    /**
     * Builds the report over the object (a geofence or geofence group of its resource) and the
     * interval (ms) and stores its PDF under the file name.
     */
    fun executeReport(template: Template, itemId: Long, geoFenceResourceId: Long?, from: Long, to: Long, orientation: String, fileName: String): ReportResult

    /** Whether a report has been built, or has failed, since the app started. */
    fun hasReportResult(): Boolean

    /** The latest report; throws when it failed. */
    fun getReportResult(): ReportResult
}
