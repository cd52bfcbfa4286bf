/*
 * Predicate on data-model events that passes the stored trip and each event to
 * repository.speedingIsInTrip for the answer.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.data.model.Event

class TripSpeedingFilter(private val trip: Event,
                         private val repository: HistoryDataRepository,
                         private val eventList: List<*>
) : ((Event) -> Boolean) {
    override fun invoke(it: Event): Boolean {
        return repository.speedingIsInTrip(trip, it)
    }
}
