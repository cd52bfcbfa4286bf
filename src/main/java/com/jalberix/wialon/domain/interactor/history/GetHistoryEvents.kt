/*
 * Asks the history repository for the unit's events between dayFrom and dayTo, passing the values
 * set through params unchanged; the unit id and both bounds stay 0 until params runs.
 */
package com.jalberix.wialon.domain.interactor.history

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.repository.HistoryRepository
import javax.inject.Inject

/**
 * A unit's history events of one day; times in seconds.
 */
class GetHistoryEvents @Inject constructor(private val repository: HistoryRepository) : ResultUseCase<List<UnitEvent>>() {

    private var unitId = 0L
    private var dayFrom = 0L
    private var dayTo = 0L

    fun params(unitId: Long, dayFrom: Long, dayTo: Long): GetHistoryEvents {
        this.unitId = unitId
        this.dayFrom = dayFrom
        this.dayTo = dayTo
        return this
    }

    override suspend fun run() = right(repository.getDayEvents(unitId, dayFrom, dayTo))
}
