/*
 * Report calls to the server: reading template details for a resource, generating a report for one
 * object over a time interval, and exporting a report as PDF bytes. Each call builds its params as
 * a JsonObject, sends them as text with the session id to the API URL, and checks the response
 * with checkError from BaseService.
 */
package com.jalberix.wialon.remote.reports

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.reports.ReportsRemote
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.reports.ReportDetailsParser
import com.jalberix.wialon.remote.api.reports.ReportsApi

class ReportsService(private val reportsApi: ReportsApi, private val urlHelper: UrlHelper) : BaseService(), ReportsRemote {

    override fun getTemplatesDetails(resourceId: Long, templateIds: List<Long>, sid: String) =
        JsonObject().apply {
            addProperty("itemId", resourceId)
            // The template ids go as a JSON array, for example [3, 8], with flags 0.
            add("col", Gson().toJsonTree(templateIds))
            addProperty("flags", 0)
        }.let { params ->
            // The bindings are read from each template's params text.
            val details = checkError(reportsApi.getTemplatesDetails(urlHelper.apiUrl, params.toString(), sid))
            // The checked response is turned back into a JSON tree with a new Gson and handed to
            // ReportDetailsParser. The parser's own result is then passed through checkError
            // again.
            checkError(ReportDetailsParser(Gson()).parse(Gson().toJsonTree(details)))
        }

    override fun generateReport(resourceId: Long, templateId: Long, objectId: Long, objectSecId: Long, from: Long, to: Long, sid: String) {
        val params = JsonObject().apply {
            addProperty("reportResourceId", resourceId)
            addProperty("reportTemplateId", templateId)
            addProperty("reportObjectId", objectId)
            addProperty("reportObjectSecId", objectSecId)
            // from and to bound the interval and are passed on unchanged, with interval flags 0.
            add("interval", JsonObject().apply {
                addProperty("from", from)
                addProperty("to", to)
                addProperty("flags", 0)
            })
        }
        checkError(reportsApi.generateReport(urlHelper.apiUrl, params.toString(), sid))
    }

    override fun exportPdfReport(orientation: String, sid: String): ByteArray {
        val params = JsonObject().apply {
            // PDF is the format code sent to the server; the orientation is passed on as given.
            addProperty("format", PDF)
            addProperty("pageOrientation", orientation)
        }
        return checkError(reportsApi.exportPdfReport(urlHelper.apiUrl, params.toString(), sid))
    }

    companion object {
        private const val PDF = 2
    }
}
