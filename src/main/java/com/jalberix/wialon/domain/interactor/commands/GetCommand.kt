/*
 * Loads the command list of only the first unit id set through params and returns the command
 * whose name matches exactly.
 */
package com.jalberix.wialon.domain.interactor.commands

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.CommandRepository
import javax.inject.Inject

/**
 * The named command with its template, as the first of the units takes it.
 */
class GetCommand @Inject constructor(private val commandRepository: CommandRepository) : ResultUseCase<Command>() {

    private var unitIds = LongArray(0)
    private var commandName = ""

    fun params(unitIds: LongArray, commandName: String) = apply {
        this.unitIds = unitIds
        this.commandName = commandName
    }

    /**
     * Both first calls throw NoSuchElementException: one on an empty id array, the other when no
     * command has the name.
     */
    override suspend fun run() = right(commandRepository.getCommands(unitIds.first()).first { it.name == commandName })
}
