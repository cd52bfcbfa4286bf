/*
 * Video settings of a unit, sent through the batch endpoint: loading a timeline for a time range
 * and a channel, and saving the camera list. Both go through call, which wraps one command in a
 * batch, checks the batch response and then checks that command's own response.
 */
package com.jalberix.wialon.remote.video

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.video.VideoItemRemote
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder

class VideoItemService(private val batchApi: BatchApi, private val urlHelper: UrlHelper) : BaseService(), VideoItemRemote {

    override fun loadTimeline(unitId: Long, timeFrom: Long, timeTo: Long, channelId: Int, sid: String) = call(LOAD_TIMELINE, JsonObject().apply {
        addProperty("itemId", unitId)
        addProperty("timeFrom", timeFrom)
        addProperty("timeTo", timeTo)
        addProperty("cha_n", channelId)
    }, sid)

    override fun saveCameras(unitId: Long, cameras: List<Triple<Int, Int, String>>, sid: String) = call(UPDATE_CAMERAS, JsonObject().apply {
        addProperty("itemId", unitId)
        add("cameras", JsonArray().apply {
            // Each camera becomes an array of id, flags and name. For example, Triple(1, 0,
            // "Front") gives [1, 0, "Front"], the shape parseProperty reads for video_cameras.
            cameras.forEach { (id, flags, name) -> add(JsonArray().apply { add(id); add(flags); add(name) }) }
        })
    }, sid)

    private fun call(svc: String, params: JsonObject, sid: String) {
        val batch = checkError(batchApi.batch(urlHelper.apiUrl, BatchBuilder().add(svc, params, ErrorParser(Gson())), sid))
        // The command's response is looked up by its svc name. Both the batch result and this
        // result are checked and then discarded.
        checkError(batch.getResponseBySVC(svc)!!)
    }

    companion object {
        private const val LOAD_TIMELINE = "unit/load_video_timeline"
        private const val UPDATE_CAMERAS = "unit/update_video_cameras"
    }
}
