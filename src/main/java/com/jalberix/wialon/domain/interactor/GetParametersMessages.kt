/*
 * Collects the parameter names found in the last messages of the units set through params, with
 * one repository call per unit, and returns them as one sorted set.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.EventsRepository
import javax.inject.Inject

/** The names of the parameters in the units' last messages, sorted. */
class GetParametersMessages @Inject constructor(private val eventsRepository: EventsRepository) : ResultUseCase<Set<String>>() {

    private var unitIds = listOf<Long>()

    /**
     * Must precede run, or run sees the empty default list and returns an empty set; it returns
     * this so the calls chain.
     */
    fun params(unitIds: List<Long>): GetParametersMessages {
        this.unitIds = unitIds
        return this
    }

    /**
     * A unit whose parameters are null adds nothing, and toSortedSet drops repeats, so units with
     * [speed, fuel] and [fuel, alt] give {alt, fuel, speed}.
     */
    override suspend fun run() = right(unitIds.flatMap { eventsRepository.watchUnit(it, null).parameters.orEmpty() }.map { it.name }.toSortedSet())
}
