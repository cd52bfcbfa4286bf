/*
 * Makes sure the items are loaded and keeps the units whose id was passed to params. It then
 * fetches the command list of each kept unit, with one repository call apiece.
 */
package com.jalberix.wialon.domain.interactor.commands

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import javax.inject.Inject

/**
 * Each of the units with the commands it takes; unknown ids are left out.
 */
class GetCommands @Inject constructor(
    private val itemRepository: ItemRepository,
    private val commandRepository: CommandRepository
) : ResultUseCase<Map<AppUnit, List<Command>>>() {

    private var unitIds = LongArray(0)

    fun params(unitIds: LongArray) = apply { this.unitIds = unitIds }

    override suspend fun run(): Any {
        itemRepository.ensureLoaded()
        // An id with no matching unit yields no entry, and an empty array yields an empty map.
        return right(itemRepository.getUnits(false).keys.filter { it.id in unitIds }
            .associateWith { commandRepository.getCommands(it.id) })
    }
}
