/*
 * Switches the unit being followed through EventsRepository. params stores the unit to add and the
 * optional one to drop, and run returns the added unit wrapped in right.
 */
package com.jalberix.wialon.domain.interactor.units

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.repository.EventsRepository
import javax.inject.Inject

/**
 * The unit with all its data, followed from now on instead of removeUnit.
 */
class WatchUnit @Inject constructor(private val eventsRepository: EventsRepository) : ResultUseCase<AppUnit>() {

    private var addUnit = 0L
    /**
     * Null means there is no earlier unit to stop following; the null is passed on as is.
     */
    private var removeUnit: Long? = null

    fun params(addUnit: Long, removeUnit: Long?) = apply {
        this.addUnit = addUnit
        this.removeUnit = removeUnit
    }

    override suspend fun run() = right(eventsRepository.watchUnit(addUnit, removeUnit))
}
