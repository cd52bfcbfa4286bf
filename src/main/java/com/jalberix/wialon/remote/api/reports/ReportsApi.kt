/*
 * Declares the report calls, which depend on their order within one session. generateReport leaves
 * its result on the server and exportPdfReport reads that result back as bytes. clearReports only
 * appends the cleanup to a caller's batch and returns the builder, so more calls can be chained
 * onto it.
 */
package com.jalberix.wialon.remote.api.reports

import com.google.gson.Gson
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel

interface ReportsApi {
    /** The templates' details with their bindings (report/get_report_data). */
    fun getTemplatesDetails(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<ReportTemplateDetailsModel>>

    fun getReportsSettings(endpoint: String, paramsJson: String, sid: String): RemoteResponse<ReportSettingsModel>

    /** Executes a report template; the result stays in the session for the export. */
    fun generateReport(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit>

    /** The session's report result as a file. */
    fun exportPdfReport(endpoint: String, paramsJson: String, sid: String): RemoteResponse<ByteArray>

    /** Queues the cleanup of the session's report result in a batch. */
    fun clearReports(builder: BatchBuilder, gson: Gson): BatchBuilder
}
