/*
 * Reads one unit's current values from EventsRepository. params stores the unit id, and run passes
 * it on and wraps the list in right.
 */
package com.jalberix.wialon.domain.interactor.units

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.repository.EventsRepository
import javax.inject.Inject

/**
 * The unit's current sensor values.
 */
class GetUnitEvents @Inject constructor(private val eventsRepository: EventsRepository) : ResultUseCase<List<UnitEvent>>() {

    private var unitId = 0L

    /**
     * apply returns this, so params chains straight into execution; unitId stays 0 if it is never
     * called.
     */
    fun params(unitId: Long) = apply { this.unitId = unitId }

    override suspend fun run() = right(eventsRepository.getUnitEvents(unitId))
}
