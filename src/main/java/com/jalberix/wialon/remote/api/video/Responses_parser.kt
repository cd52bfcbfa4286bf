/*
 * Turns an HTTP response body into a flat list of video files with their tags, wrapped in
 * RemoteResponse. An error found by parseError ends parsing early and is returned instead;
 * otherwise each array under the "files" object adds its entries, each with a url and a list of
 * tag records filled field by field.
 */
package com.jalberix.wialon.remote.api.video

import com.jalberix.wialon.data.repository.video.VideoFilesData
import com.jalberix.wialon.data.repository.video.VideoFilesTagsData
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.parser.check
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response

fun parseVideoFilesResponse(response: Response): RemoteResponse<List<VideoFilesData>> {
    val jsonElement = response.body?.toJsonTree()
    parseError(jsonElement)?.let { return RemoteResponse(it) }
    val jo = jsonElement!!.asJsonObject
    val joFiles = jo.check("files") { it.asJsonObject }!!
    val list = arrayListOf<VideoFilesData>()
    // Group keys are ignored and non-array values are skipped, so the result merges all groups in
    // the object's entry order.
    for ((_, value) in joFiles.entrySet()) {
        if (value.isJsonArray) {
            for (videoFile in value.asJsonArray) {
                // Unlike the tag fields, url and tags are read without check, so each file object
                // must contain both.
                val url = videoFile.asJsonObject["url"].asString
                val tags = arrayListOf<VideoFilesTagsData>()
                for (tag in videoFile.asJsonObject["tags"].asJsonArray) {
                    tags.add(
                        VideoFilesTagsData().apply {
                            val tagJobj = tag.asJsonObject
                            startTime = tagJobj.check("start_time") { it.asLong }
                            type = tagJobj.check("type") { it.asString }
                            // event_time comes as a fractional number
                            eventTime = tagJobj.check("event_time") { it.asDouble }?.toLong()
                            duration = tagJobj.check("duration") { it.asLong }
                            manual = tagJobj.check("manual") { it.asInt }
                            channelNumber = tagJobj.check("cha_n") { it.asInt }
                            dur = tagJobj.check("dur") { it.asLong }
                            size = tagJobj.check("size") { it.asLong }
                            starred = tagJobj.check("starred") { it.asInt }
                        }
                    )
                }
                list.add(VideoFilesData(url, tags))
            }
        }
    }
    return RemoteResponse(list)
}
