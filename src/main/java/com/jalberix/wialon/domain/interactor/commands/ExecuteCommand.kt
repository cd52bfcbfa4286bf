/*
 * Sends one named command with its parameter string to every unit id set through params, in a
 * single repository call; params returns this through apply so it chains into run.
 */
package com.jalberix.wialon.domain.interactor.commands

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.CommandRepository
import javax.inject.Inject

class ExecuteCommand @Inject constructor(private val commandRepository: CommandRepository) : UseCase() {

    /**
     * Until params is called, these hold an empty id array and empty strings, and run would send
     * those.
     */
    private var unitIds = LongArray(0)
    private var commandName = ""
    private var commandParams = ""

    fun params(unitIds: LongArray, commandName: String, commandParams: String) = apply {
        this.unitIds = unitIds
        this.commandName = commandName
        this.commandParams = commandParams
    }

    override suspend fun run() = right(commandRepository.executeCommand(unitIds, commandName, commandParams))
}
