/*
 * Declares the video calls for one unit: starting a stream, looking a stream up by its id, saving
 * a clip, and listing or deleting stored files. Each call answers in a RemoteResponse.
 */
package com.jalberix.wialon.remote.api.video

import com.jalberix.wialon.data.repository.video.VideoFilesData
import com.jalberix.wialon.remote.api.RemoteResponse

/**
 * The video server's REST calls; baseUrl is the tracking server's address, token the user's video
 * token.
 */
interface VideoApi {
    fun getStreamFromDevice(startTime: Long?, baseUrl: String, unitId: Long, channelId: Int, token: String): RemoteResponse<String>

    /**
     * Callers that omit attemptsLeft pass 20.
     */
    fun getStreamById(baseUrl: String, unitId: Long, streamId: String, token: String, attemptsLeft: Int = 20): RemoteResponse<String>

    fun savePlayback(baseUrl: String, unitId: Long, tag: String, cameraNum: Int, eventTime: Double, startTime: Double, duration: Int, token: String): RemoteResponse<Unit>

    fun getFiles(baseUrl: String, unitId: Long, timeFrom: Long, timeTo: Long, token: String): RemoteResponse<List<VideoFilesData>>

    fun deleteVideoFiles(baseUrl: String, fileNames: List<String>, unitId: Long, token: String): RemoteResponse<Unit>
}
