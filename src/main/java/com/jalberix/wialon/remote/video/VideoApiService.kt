/*
 * Video calls on a unit: getting a stream link, saving a playback, and listing and deleting files.
 * Each method forwards its arguments, together with the API URL, to VideoApi and returns the
 * checked result. These calls take a video token instead of a session id.
 */
package com.jalberix.wialon.remote.video

import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.video.VideoRemote
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.video.VideoApi

class VideoApiService(private val videoApi: VideoApi, private val urlHelper: UrlHelper) : BaseService(), VideoRemote {

    /**
     * In this call startTime comes before the URL, and a null startTime is forwarded as null.
     */
    override fun getStreamLink(unitId: Long, channelId: Int, startTime: Long?, token: String) =
        checkError(videoApi.getStreamFromDevice(startTime, urlHelper.apiUrl, unitId, channelId, token))

    override fun savePlayback(unitId: Long, tag: String, channelId: Int, eventTime: Double, startTime: Double, duration: Int, token: String) =
        checkError(videoApi.savePlayback(urlHelper.apiUrl, unitId, tag, channelId, eventTime, startTime, duration, token))

    override fun getFiles(unitId: Long, timeFrom: Long, timeTo: Long, token: String) =
        checkError(videoApi.getFiles(urlHelper.apiUrl, unitId, timeFrom, timeTo, token))

    override fun deleteFiles(unitId: Long, fileNames: List<String>, token: String) =
        checkError(videoApi.deleteVideoFiles(urlHelper.apiUrl, fileNames, unitId, token))
}
