package com.jalberix.wialon.data.repository.command

import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.repository.session.SessionRepositoryImpl
import com.jalberix.wialon.data.toDomainErrors
import com.jalberix.wialon.domain.interactor.commands.Command
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.local.item.ItemStorage
import com.jalberix.wialon.local.item.toCommandDataList
import javax.inject.Inject

class CommandDataRepository @Inject constructor(
    private val commandRemote: CommandRemote,
    private val storage: ItemStorage,
    private val sessionRepository: SessionRepositoryImpl
) : CommandRepository {

    override fun getCommands(unitId: Long): List<Command> = toDomainErrors {
        val commands = storage.commands.filter { it.unitId == unitId }.toCommandDataList()
        // Spares the template call for units with no stored commands.
        if (commands.isEmpty()) return@toDomainErrors emptyList()
        val templates = commandRemote.getCommandTemplates(unitId, sid())
        // Each command gets the first template of its type, or null when none matches.
        commands.map { command -> command.toDomain(templates.firstOrNull { it.type == command.commandType }) }
    }

    override fun executeCommand(unitIds: LongArray, commandName: String, params: String) = toDomainErrors {
        commandRemote.executeCommand(unitIds, commandName, params, sid())
    }

    /**
     * Throws NullPointerException when no session is open, so every call here needs a login first.
     */
    private fun sid() = sessionRepository.session!!.sessionId
}
