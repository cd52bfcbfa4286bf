/*
 * Server calls for device commands, each under a session id: templates, supported video commands,
 * and sending to one unit or many.
 */
package com.jalberix.wialon.data.repository.command

interface CommandRemote {
    /** The templates of the commands the unit's device takes. */
    fun getCommandTemplates(unitId: Long, sid: String): List<CommandTemplateData>

    /** For each unit, in order, the video commands it takes. */
    fun getAvailableVideoCommands(unitIds: LongArray, sid: String): List<List<String>>

    /** Sends the named command with its parameters to each unit. */
    fun executeCommand(unitIds: LongArray, commandName: String, params: String, sid: String)

    /** Sends the named command of this type to the unit. */
    fun sendCommand(itemId: Long, commandName: String, commandType: String, params: String, sid: String)
}
