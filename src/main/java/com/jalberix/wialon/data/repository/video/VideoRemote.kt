/*
 * Video calls to two servers: the video server, reached with the user's video token, and the
 * tracking server, reached with the session id.
 */
package com.jalberix.wialon.data.repository.video

/** The video server's calls, with the user's video token. */
interface VideoRemote {
    fun getStreamLink(unitId: Long, channelId: Int, startTime: Long?, token: String): String

    fun savePlayback(unitId: Long, tag: String, channelId: Int, eventTime: Double, startTime: Double, duration: Int, token: String)

    fun getFiles(unitId: Long, timeFrom: Long, timeTo: Long, token: String): List<VideoFilesData>

    fun deleteFiles(unitId: Long, fileNames: List<String>, token: String)
}

/** The tracking server's video calls. */
interface VideoItemRemote {
    /** Asks the unit for its recordings; they come as its "video_timeline" property. */
    fun loadTimeline(unitId: Long, timeFrom: Long, timeTo: Long, channelId: Int, sid: String)

    /**
     * VideoRepositoryImpl reloads its items after this call so the unit's camera data is read
     * again.
     */
    fun saveCameras(unitId: Long, cameras: List<Triple<Int, Int, String>>, sid: String)
}
