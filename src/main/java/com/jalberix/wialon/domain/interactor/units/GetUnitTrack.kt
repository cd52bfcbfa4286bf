/*
 * Fetches one unit's track from EventsRepository. params stores the unit and the two bounds, and
 * run passes them on unchanged and wraps the positions in right.
 */
package com.jalberix.wialon.domain.interactor.units

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.repository.EventsRepository
import javax.inject.Inject

/** The unit's positions between two times (s). */
class GetUnitTrack @Inject constructor(private val eventsRepository: EventsRepository) : ResultUseCase<List<Position>>() {

    private var unitId = 0L
    private var timeFrom = 0L
    private var timeTo = 0L

    /**
     * The bounds are not ordered or checked here; timeFrom after timeTo reaches the repository as
     * is.
     */
    fun params(unitId: Long, timeFrom: Long, timeTo: Long) = apply {
        this.unitId = unitId
        this.timeFrom = timeFrom
        this.timeTo = timeTo
    }

    override suspend fun run() = right(eventsRepository.getTrack(unitId, timeFrom, timeTo))
}
