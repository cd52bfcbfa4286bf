/*
 * Wraps a video HTTP service by building URLs under UrlSource.videoApiUrl, sending them through
 * ApiClient with the caller's token, and wrapping the outcome in RemoteResponse. Every method runs
 * inside withTry. A non-successful HTTP status is passed to throwNetworkException, while an error
 * found in a successful body is returned as RemoteResponse(error). Opening a stream takes two
 * calls: getStreamFromDevice posts a request and reads the first stream_id, then getStreamById
 * polls that stream until it has a playable link.
 */
package com.jalberix.wialon.remote.api.video

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.repository.video.VideoFilesData
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.parser.toJsonTree

import java.net.URLEncoder

class VideoApiImpl(private val client: ApiClient) : BaseApi(), VideoApi {
    override fun getStreamFromDevice(
        startTime: Long?,
        baseUrl: String,
        unitId: Long,
        channelId: Int,
        token: String
    ): RemoteResponse<String> = withTry {
        // baseUrl is a full URL sent as a query value, so its ':', '/', '?' and '&' must be
        // percent-encoded or they would split the outer query string.
        val encodedBaseUrl = URLEncoder.encode(baseUrl, "utf-8")
        // A null startTime sends time=live, while startTime 1000 sends time=1000; substream=1 is
        // always requested.
        val url = "${UrlSource.videoApiUrl}/v1/streams/" +
                "$unitId?cha_n=$channelId&substream=1&time=${startTime ?: "live"}&base_url=$encodedBaseUrl"
        val response = client.callPost(url, token = token)
        val body = response.body?.toJsonTree()

        if (!response.isSuccessful) {
            throwNetworkException(response)
        }

        // The body is checked for an error only after the status check, so a failed status never
        // reaches this point.
        val parsedError = body.parseError()

        if (parsedError != null) {
            return@withTry RemoteResponse(parsedError)
        }

        var streamId = ""

        body!!.also {
            if (it.isJsonObject && it.asJsonObject.has("streams")) {
                // Only the first stream is used, and first() throws on an empty array. If there is
                // no "streams" key, streamId stays empty and goes into the path as is.
                streamId = it.asJsonObject["streams"].asJsonArray.first().asJsonObject["stream_id"].asString
            }
        }
        // No attemptsLeft is passed, so the default declared on VideoApi applies.
        return@withTry getStreamById(baseUrl, unitId, streamId, token)
    }

    override fun getStreamById(
        baseUrl: String,
        unitId: Long,
        streamId: String,
        token: String,
        attemptsLeft: Int
    ): RemoteResponse<String> = withTry {
        val encodedBaseUrl = URLEncoder.encode(baseUrl, "utf-8")
        val url = "${UrlSource.videoApiUrl}/v1/streams/$unitId/$streamId?base_url=$encodedBaseUrl"
        val response = client.callGet(url, token = token)
        val body = response.body?.toJsonTree()

        if (!response.isSuccessful) {
            throwNetworkException(response)
        }

        val parsedError = body.parseError()

        if (parsedError != null) {
            return@withTry RemoteResponse(parsedError)
        }

        var streamLink = ""

        body!!.also {
            if (it.isJsonObject && it.asJsonObject.has("streams")) {
                val jsonArray = it.asJsonObject["streams"].asJsonArray

                // no streams available for this unit
                if (jsonArray.size() == 0) {
                    // An empty streams array returns a generic error at once, without retrying.
                    return@withTry RemoteResponse(com.jalberix.wialon.remote.model.Error())
                }
                streamLink = jsonArray.first().asJsonObject["stream_link"].asString
            }
        }

        // The ".m3u8" check runs before "redirect_me". For unit 5, stream "abc" and link
        // "index.m3u8", the result is videoApiUrl/v1/streams/5/abc/index.m3u8.
        if (streamLink.contains(".m3u8")) {
            // playing as is
            return@withTry RemoteResponse("${UrlSource.videoApiUrl}/v1/streams/$unitId/$streamId/$streamLink")
        } else if (streamLink.contains("redirect_me")) {
            // playing via redirect
            val urlByRedirect = "${UrlSource.videoApiUrl}/v1/streams/$unitId/$streamId/$streamLink"
            // The caller receives the URL that the redirect resolves to, not the redirect_me
            // address.
            return@withTry RemoteResponse(client.getRedirectUrl(urlByRedirect, token = token))
        }
        // stream link is not ready yet, so try again later
        if (attemptsLeft <= 1) {
            return@withTry RemoteResponse(com.jalberix.wialon.remote.model.Error())
        }
        Thread.sleep(1500)
        // Each retry blocks the calling thread for 1.5 s, then repeats the whole GET. Polling goes
        // on until the link contains ".m3u8" or "redirect_me", and gives a generic error once the
        // attempts are used up.
        return@withTry getStreamById(baseUrl, unitId, streamId, token, attemptsLeft - 1)
    }

    override fun savePlayback(
        baseUrl: String,
        unitId: Long,
        tag: String,
        cameraNum: Int,
        eventTime: Double,
        startTime: Double,
        duration: Int,
        token: String
    ): RemoteResponse<Unit> = withTry {
        val encodedBaseUrl = URLEncoder.encode(baseUrl, "utf-8")
        // startTime is a Double, so a value of 12 is written as time=12.0.
        val url =
            "${UrlSource.videoApiUrl}/v1/files/$unitId?cha_n=$cameraNum&time=$startTime&duration=$duration&base_url=$encodedBaseUrl"
        // The request sends one tag, marked manual=1, that repeats the timing values from the
        // query string.
        val body = JsonObject().apply {
            add("tags", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("duration", duration)
                    addProperty("event_time", eventTime)
                    addProperty("manual", 1)
                    addProperty("start_time", startTime)
                    addProperty("type", tag)
                })
            })
        }
        val response = client.callWithBody(url, body, token)

        if (!response.isSuccessful) {
            throwNetworkException(response)
        }

        // The body may be null here; parseError is called on the nullable tree.
        val parsedError = response.body?.toJsonTree().parseError()

        if (parsedError != null) {
            return@withTry RemoteResponse(parsedError)
        }
        return@withTry RemoteResponse(Unit)
    }

    override fun getFiles(
        baseUrl: String,
        unitId: Long,
        timeFrom: Long,
        timeTo: Long,
        token: String
    ): RemoteResponse<List<VideoFilesData>> = withTry {
        val encodedBaseUrl = URLEncoder.encode(baseUrl, "utf-8")
        val url =
            "${UrlSource.videoApiUrl}/v1/files/$unitId?time_from=$timeFrom&time_to=$timeTo&base_url=$encodedBaseUrl"
        val response = client.callGet(url, token = token)

        if (!response.isSuccessful) {
            throwNetworkException(response)
        }

        // Errors carried in the body are handled by parseVideoFilesResponse, not checked here.
        return@withTry parseVideoFilesResponse(response)
    }

    override fun deleteVideoFiles(
        baseUrl: String,
        fileNames: List<String>,
        unitId: Long,
        token: String
    ): RemoteResponse<Unit> = withTry {
        // Each file gets its own DELETE; results are collected so every file is tried before an
        // error is reported.
        val deleteFilesResults = mutableListOf<RemoteResponse<Unit>>()
        for (fileName in fileNames) {
            val url =
                "${UrlSource.videoApiUrl}/v1/files/$unitId/$fileName"
            val response = client.callDelete(url, token = token)

            if (!response.isSuccessful) {
                // A failing status throws at once, which stops the loop. Files deleted earlier in
                // the loop stay deleted.
                throwNetworkException(response)
            }

            val parsedError = response.body?.toJsonTree().parseError()

            if (parsedError != null) {
                deleteFilesResults.add(RemoteResponse(parsedError))
            } else {
                deleteFilesResults.add(RemoteResponse(Unit))
            }

            // This is true only on the last file, so the first recorded error wins, or Unit if
            // there was none.
            if (deleteFilesResults.size == fileNames.size) {
                val errorResponse = deleteFilesResults.find { it.error != null }
                return@withTry errorResponse ?: RemoteResponse(Unit)
            }
        }
        // Reached only when fileNames is empty.
        return@withTry RemoteResponse(Unit)
    }
}
