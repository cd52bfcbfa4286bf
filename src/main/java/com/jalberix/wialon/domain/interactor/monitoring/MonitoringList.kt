/*
 * Reads and writes the id list that limits which units or groups the monitoring screens show. Both
 * use cases keep their arguments in fields set by params, so params must come before execution.
 * The isUnits flag picks which of the two lists is meant. SaveMonitoringList stores the ids and
 * then sends Event.UNIT_UPDATE so that listeners can reload.
 */
package com.jalberix.wialon.domain.interactor.monitoring

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.ItemRepository
import javax.inject.Inject

/** The units (or groups) the monitoring lists show; empty when the user chose none, so all show. */
class GetMonitoringList @Inject constructor(private val itemRepository: ItemRepository) : ResultUseCase<List<Long>>() {

    /**
     * Defaults to the unit list when params is not called.
     */
    private var isUnits = true

    fun params(isUnits: Boolean): GetMonitoringList {
        this.isUnits = isUnits
        return this
    }

    override suspend fun run() = right(itemRepository.getMonitoringList(isUnits))
}

/** Keeps the units (or groups) the monitoring lists show; the lists follow with Event.UNIT_UPDATE. */
class SaveMonitoringList @Inject constructor(
    private val itemRepository: ItemRepository,
    private val eventObservable: EventObservable
) : UseCase() {

    private var isUnits = true
    private var ids = emptyList<Long>()

    fun params(isUnits: Boolean, ids: List<Long>): SaveMonitoringList {
        this.isUnits = isUnits
        this.ids = ids
        return this
    }

    override suspend fun run(): Any {
        itemRepository.saveMonitoringList(isUnits, ids)
        // Sent only after the save returns, so a listener that rereads the list already sees the
        // new ids.
        eventObservable.notify(Event.UNIT_UPDATE)
        return right(Unit)
    }
}
