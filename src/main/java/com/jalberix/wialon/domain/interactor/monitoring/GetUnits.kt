/*
 * Hands out the session's units with their states. It follows the same pattern as GetGroups:
 * params stores force and onlyMonitored in fields that outlive a run, and run loads items first
 * when forced or when nothing is loaded yet.
 */
package com.jalberix.wialon.domain.interactor.monitoring

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.repository.ItemRepository
import javax.inject.Inject

/**
 * The session's units with their states; loaded from the server the first time or when forced.
 */
class GetUnits @Inject constructor(private val itemRepository: ItemRepository) : ResultUseCase<Map<AppUnit, UnitState>>() {

    private var force = false
    private var onlyMonitored = true

    /** Without onlyMonitored, also those left out of the user's monitoring list. */
    fun params(force: Boolean, onlyMonitored: Boolean = true): GetUnits {
        this.force = force
        this.onlyMonitored = onlyMonitored
        return this
    }

    override suspend fun run(): Any {
        // With force false and items already loaded, no load happens and the map comes straight
        // from what the repository holds.
        if (force || !itemRepository.isLoaded()) itemRepository.loadItems()
        return right(itemRepository.getUnits(onlyMonitored))
    }
}
