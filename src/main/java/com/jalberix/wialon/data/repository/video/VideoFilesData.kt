/*
 * Video server file records; VideoRepositoryImpl turns each into a VideoFile from its link and its
 * first tag only.
 */
package com.jalberix.wialon.data.repository.video

/** A video file of the video server: its link and its tags. */
class VideoFilesData(val url: String, val tags: List<VideoFilesTagsData>)

/** A tag of a video file: times in seconds. */
class VideoFilesTagsData {
    /**
     * Every field is nullable with a null default, so a field absent from a tag stays null.
     */
    var startTime: Long? = null
    var type: String? = null
    var eventTime: Long? = null
    var duration: Long? = null
    var manual: Int? = null
    var channelNumber: Int? = null
    var dur: Long? = null
    var size: Long? = null
    var starred: Int? = null
}
