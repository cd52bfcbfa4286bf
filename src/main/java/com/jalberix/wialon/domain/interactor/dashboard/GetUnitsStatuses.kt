/*
 * Loads the units if needed and works out each unit's statuses with UnitStatus.of; it then groups
 * the units under every status.
 */
package com.jalberix.wialon.domain.interactor.dashboard

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.repository.ItemRepository
import javax.inject.Inject

/** Each status with the units in it, in the statuses' order; the units are loaded the first time. */
class GetUnitsStatuses @Inject constructor(private val itemRepository: ItemRepository) :
    ResultUseCase<Map<UnitStatus, Map<AppUnit, UnitState>>>() {

    override suspend fun run(): Any {
        itemRepository.ensureLoaded()
        val units = itemRepository.getUnits()
        val statuses = units.mapValues { UnitStatus.of(it.key, it.value) }
        // Every UnitStatus gets a key even with no units, and a unit appears under each status it
        // holds: a moving online unit sits under both ONLINE and MOVING.
        return right(UnitStatus.values().associateWith { status -> units.filter { status in statuses.getValue(it.key) } })
    }
}
