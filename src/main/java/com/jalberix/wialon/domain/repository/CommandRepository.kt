/*
 * Lists a unit's commands and sends a named command to one or more units.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.interactor.commands.Command

interface CommandRepository {
    /** The commands the unit takes, each with its template of fields to fill in. */
    fun getCommands(unitId: Long): List<Command>

    /** Sends the named command to the units: one unit directly, several in one batch. */
    fun executeCommand(unitIds: LongArray, commandName: String, params: String)
}
