/*
 * Sends commands to units. The single calls are posted and parsed at once inside withTry. The
 * batch variants only queue one call per unit id in a BatchBuilder, to be sent through the batch
 * API and read back by position. Answers parsed by AnswerParser or ErrorParser go through
 * parseError first, so a server error object becomes the response's error.
 */
package com.jalberix.wialon.remote.api.commands

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.commands.CommandTemplate
import com.jalberix.wialon.remote.events.parseAvailableCommands
import com.jalberix.wialon.remote.parser.toJsonTree

interface CommandApi {
    /** The templates of the commands of a unit's device. */
    fun getAvailableCommandTypes(url: String, paramsJson: String, sid: String): RemoteResponse<List<CommandTemplate>>

    /** A batch asking each unit's command types by link type, one call a unit. */
    fun getAvailableCommandTypes(unitIds: LongArray): BatchBuilder

    fun executeCommand(url: String, paramsJson: String, sid: String): RemoteResponse<JsonElement>

    /** A batch sending the command to each unit, one call a unit. */
    fun executeCommands(unitIds: LongArray, commandName: String, params: String): BatchBuilder

    fun sendCommand(url: String, paramsJson: String, sid: String): RemoteResponse<JsonElement>
}

class CommandApiImpl(private val client: ApiClient) : BaseApi(), CommandApi {

    override fun getAvailableCommandTypes(url: String, paramsJson: String, sid: String) = withTry {
        // Reading the whole HTTP response is left to parseAvailableCommands.
        parseAvailableCommands(client.ajax(url, TEMPLATES, paramsJson, sid))
    }

    override fun getAvailableCommandTypes(unitIds: LongArray) = BatchBuilder().apply {
        // All calls share one service name, so Batch.getResponseBySVC reaches only the first
        // answer; read the answers from allResponse in the order of unitIds.
        unitIds.forEach { add(COMMAND_TYPES, JsonObject().apply { addProperty("unitId", it) }, AnswerParser) }
    }

    override fun executeCommand(url: String, paramsJson: String, sid: String) = withTry {
        // The answer is returned as raw JSON, not mapped to a type.
        AnswerParser.parse(client.ajax(url, EXECUTE, paramsJson, sid).body?.toJsonTree())
    }

    override fun executeCommands(unitIds: LongArray, commandName: String, params: String) = BatchBuilder().apply {
        // Each unit's answer is only checked for an error; a success carries Unit.
        unitIds.forEach { add(EXECUTE, buildParam(it, commandName, params), ErrorParser(Gson())) }
    }

    /**
     * Uses the same service and parser as executeCommand.
     */
    override fun sendCommand(url: String, paramsJson: String, sid: String) = executeCommand(url, paramsJson, sid)

    /** The answer as it is, or the server's error. */
    private object AnswerParser : ResponseParser<JsonElement>() {
        // Without an error, the raw element is the result; the element must be non-null here.
        override fun parse(je: JsonElement?) = je.parseError()?.let { RemoteResponse<JsonElement>(it) } ?: RemoteResponse(je!!)
    }

    companion object {
        private const val TEMPLATES = "core/get_hw_cmds"
        private const val COMMAND_TYPES = "unit/get_cmd_types"
        /**
         * Both single and batched executions use this service.
         */
        private const val EXECUTE = "unit/exec_cmd"

        /** Any link type, no timeout. */
        fun buildParam(itemId: Long, commandName: String, params: String) = JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("commandName", commandName)
            addProperty("linkType", "")
            addProperty("param", params)
            addProperty("timeout", 0)
            addProperty("flags", 0)
        }

        /**
         * The same params as buildParam, plus the command type.
         */
        fun buildCommandTypeParam(itemId: Long, commandName: String, commandType: String, params: String) =
            buildParam(itemId, commandName, params).apply { addProperty("commandType", commandType) }
    }
}
