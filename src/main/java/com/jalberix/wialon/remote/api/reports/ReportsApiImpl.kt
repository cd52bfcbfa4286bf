/*
 * Sends report requests to the server's ajax endpoint as POST form fields (svc, params, sid) and
 * wraps the results in RemoteResponse. Each call runs inside withTry and stops through
 * throwNetworkException when the HTTP status is not successful. Template details and settings are
 * handed to shared parsers. Report execution first clears the previous result and then checks that
 * the new one has content. Export returns the raw file bytes unless the body is error JSON, and
 * clearReports only queues a cleanup call in a batch.
 */
package com.jalberix.wialon.remote.api.reports

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.item.parseReportTemplateDetailsResponse
import com.jalberix.wialon.remote.item.parseReportsSettingsResponse
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel
import com.jalberix.wialon.remote.parser.toJsonTree

class ReportsApiImpl(private val client: ApiClient) : BaseApi(), ReportsApi {

    override fun getTemplatesDetails(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<ReportTemplateDetailsModel>> =
        withTry {
            val requestEndpoint = "$endpoint/wialon/ajax.html"
            val requestData = ApiClient.Params().apply {
                put("svc", "report/get_report_data")
                put("params", paramsJson)
                put("sid", sid)
            }
            val response = client.callPost(requestEndpoint, requestData)
            // throwNetworkException is used as a call that does not return, so parsing below runs
            // only for successful statuses.
            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            parseReportTemplateDetailsResponse(response)
        }

    override fun getReportsSettings(endpoint: String, paramsJson: String, sid: String): RemoteResponse<ReportSettingsModel> =
        withTry {
            val requestEndpoint = "$endpoint/wialon/ajax.html"
            val requestData = ApiClient.Params().apply {
                put("svc", "unit/get_report_settings")
                put("params", paramsJson)
                put("sid", sid)
            }
            val response = client.callPost(requestEndpoint, requestData)
            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            parseReportsSettingsResponse(response)
        }

    override fun generateReport(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit> =
        withTry {
            val requestEndpoint = "$endpoint/wialon/ajax.html"
            val requestData = ApiClient.Params().apply {
                put("svc", "report/exec_report")
                put("params", paramsJson)
                put("sid", sid)
            }

            // Clear the previous report result before executing a new one
            val cleanData = ApiClient.Params().apply {
                put("svc", "report/cleanup_result")
                put("params", "{}")
                put("sid", sid)
            }
            // The cleanup reply is closed without checking its status or body, so a failed cleanup
            // does not stop the report from running.
            client.callPost(requestEndpoint, cleanData).close()

            val response = client.callPost(requestEndpoint, requestData)
            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            val jsonData = response.body?.toJsonTree()
            parseError(jsonData)?.let {
                return@withTry RemoteResponse(error = it)
            }
            // The report counts as generated only if it contains some content
            if (jsonData!!.isJsonObject
                && jsonData.asJsonObject.has(REPORT_RESULT)
                && jsonData.asJsonObject[REPORT_RESULT]!!.isJsonObject
            ) {
                val resultJson = jsonData.asJsonObject[REPORT_RESULT].asJsonObject
                // Any one non-empty array is enough: {"tables": [], "stats": [[1]]} succeeds
                // through stats, while {"tables": []} alone ends in throwNetworkException even
                // with HTTP 200. Each listed key must hold an array, or asJsonArray throws.
                if ((resultJson.has("tables") && resultJson["tables"].asJsonArray.size() > 0) ||
                    (resultJson.has("attachments") && resultJson["attachments"].asJsonArray.size() > 0) ||
                    (resultJson.has("stats") && resultJson["stats"].asJsonArray.size() > 0) ||
                    (resultJson.has("reportLayer") && resultJson["reportLayer"].asJsonArray.size() > 0)
                ) {
                    RemoteResponse(value = Unit)
                } else {
                    response.throwNetworkException()
                }
            } else {
                // A reply without a reportResult object is handled like a failed request.
                response.throwNetworkException()
            }
        }

    override fun exportPdfReport(endpoint: String, paramsJson: String, sid: String): RemoteResponse<ByteArray> =
        withTry {
            val requestEndpoint = "$endpoint/wialon/ajax.html"
            val requestData = ApiClient.Params().apply {
                put("svc", "report/export_result")
                put("params", paramsJson)
                put("sid", sid)
            }

            val response = client.callPost(requestEndpoint, requestData)
            if (!response.isSuccessful) {
                response.throwNetworkException()
            }

            // A missing body becomes an empty array, which still passes through the error check
            // below.
            val bytes = response.body?.bytes() ?: byteArrayOf()
            // An error comes as JSON with HTTP 200, in place of the file.
            parseError(runCatching { JsonParser.parseString(String(bytes)) }.getOrNull())?.let {
                return@withTry RemoteResponse(error = it)
            }
            RemoteResponse(value = bytes)
        }

    /**
     * Adds a cleanup_result call with empty params to the caller's batch, with its reply read by
     * ErrorParser, and returns the same builder for chaining; nothing is sent here.
     */
    override fun clearReports(builder: BatchBuilder, gson: Gson): BatchBuilder = builder.apply {
        add(
            svc = "report/cleanup_result",
            params = JsonObject(),
            parser = ErrorParser(gson)
        )
    }

    companion object {

        /**
         * Key of the execution result object checked by generateReport.
         */
        private const val REPORT_RESULT = "reportResult"
    }
}
