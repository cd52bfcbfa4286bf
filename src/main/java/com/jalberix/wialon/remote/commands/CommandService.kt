/*
 * Fetches command templates and video command names for units and sends commands to them, against
 * the API URL from UrlHelper with a session id. Each request goes either straight through
 * CommandApi or, for several units, as a batch through BatchApi. Every response is passed through
 * checkError before use. Template responses go to CommandTemplatesParser. Video command names are
 * collected from each batch sub-response. Command execution picks a single call or a batch from
 * the number of units.
 */
package com.jalberix.wialon.remote.commands

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.command.CommandRemote
import com.jalberix.wialon.data.repository.command.CommandTemplateData
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.batch.Batch
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.commands.CommandApi
import com.jalberix.wialon.remote.api.commands.CommandApiImpl
import java.util.Locale

/**
 * Implements CommandRemote; checkError comes from BaseService and is applied both to whole
 * responses and to each sub-response of a batch.
 */
class CommandService(private val commandApi: CommandApi, private val urlHelper: UrlHelper, private val batchApi: BatchApi) : BaseService(), CommandRemote {

    override fun getCommandTemplates(unitId: Long, sid: String): List<CommandTemplateData> {
        val args = JsonObject()
        args.addProperty("deviceTypeId", 0L)
        args.addProperty("unitId", unitId)
        args.addProperty("template", 1)
        // Sends the default locale's two-letter language code, for example "en", so the server can
        // return templates in that language.
        args.addProperty("lang", Locale.getDefault().language)
        val response = checkError(commandApi.getAvailableCommandTypes(urlHelper.getApiUrl(), args.toString(), sid))
        return CommandTemplatesParser.parse(response)
    }

    /**
     * Returns one inner list per batch sub-response, in batch order. Names from "tcp" come first,
     * then any name from "vrt" that "tcp" did not already give. For example, tcp ["_video_live"]
     * and vrt ["_video_live", "_video_download"] give ["_video_live", "_video_download"].
     */
    override fun getAvailableVideoCommands(unitIds: LongArray, sid: String): List<List<String>> {
        val batch = checkError<Batch>(batchApi.batch(urlHelper.getApiUrl(), commandApi.getAvailableCommandTypes(unitIds), sid))
        val result = ArrayList<List<String>>()
        for (response in batch.allResponse.orEmpty()) {
            val item = ArrayList<String>()
            // Any failure for one sub-response is only printed, so a bad entry still adds its list
            // (empty or partial) and keeps the result aligned with the batch.
            try {
                val responseData = checkError(response)!! as JsonObject
                // These flags record which names "tcp" supplied, so the "vrt" loop below does not
                // add them a second time.
                var isLive = false
                var isPlayback = false
                var isTimeline = false
                var isDownload = false
                if (responseData.has("tcp")) {
                    val jarr = responseData.get("tcp").asJsonArray
                    val iter = jarr.iterator()
                    while (iter.hasNext()) {
                        val elem = iter.next()
                        if (elem.asJsonPrimitive.asString == "_video_live") {
                            isLive = true
                            item.add("_video_live")
                        }
                        if (elem.asJsonPrimitive.asString == "_video_playback") {
                            isPlayback = true
                            item.add("_video_playback")
                        }
                        if (elem.asJsonPrimitive.asString == "_video_timeline") {
                            isTimeline = true
                            item.add("_video_timeline")
                        }
                        if (elem.asJsonPrimitive.asString == "_video_download") {
                            isDownload = true
                            item.add("_video_download")
                        }
                    }
                }
                // Names here are added only when the matching flag is still false.
                if (responseData.has("vrt")) {
                    val jarr = responseData.get("vrt").asJsonArray
                    val iter = jarr.iterator()
                    while (iter.hasNext()) {
                        val elem = iter.next()
                        if (elem.asJsonPrimitive.asString == "_video_live" && !isLive) {
                            item.add("_video_live")
                        }
                        if (elem.asJsonPrimitive.asString == "_video_playback" && !isPlayback) {
                            item.add("_video_playback")
                        }
                        if (elem.asJsonPrimitive.asString == "_video_timeline" && !isTimeline) {
                            item.add("_video_timeline")
                        }
                        if (elem.asJsonPrimitive.asString == "_video_download" && !isDownload) {
                            item.add("_video_download")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Added whether parsing worked or not, so the result has exactly as many lists as the
            // batch has responses.
            result.add(item)
        }
        return result
    }

    override fun executeCommand(unitIds: LongArray, commandName: String, params: String, sid: String) {
        // An empty unit array is rejected with code 4 before any request is sent.
        if (unitIds.isEmpty()) throw EnterpriseException(4, "Invalid input")
        // A single unit uses the direct execute call. Two or more units are sent together in one
        // batch.
        if (unitIds.size == 1) {
            checkError<JsonElement>(commandApi.executeCommand(urlHelper.getApiUrl(), CommandApiImpl.buildParam(unitIds.first(), commandName, params).toString(), sid))
        } else {
            val remoteCommand = commandApi.executeCommands(unitIds, commandName, params)
            checkError<Batch>(batchApi.batch(urlHelper.getApiUrl(), remoteCommand, sid))
        }
    }

    /**
     * Sends one command to one item, building its parameters with buildCommandTypeParam. Nothing
     * comes back; checkError only checks the response.
     */
    override fun sendCommand(itemId: Long, commandName: String, commandType: String, params: String, sid: String) {
        val remoteCommand = commandApi.sendCommand(urlHelper.getApiUrl(), CommandApiImpl.buildCommandTypeParam(itemId, commandName, commandType, params).toString(), sid)
        checkError<JsonElement>(remoteCommand)
    }
}
