/*
 * Predicate that accepts speeding events whose millisecond span lies wholly inside the given
 * trip's span; a null from or to throws.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.UnitEvent

class SpeedingInsideTripFilter(private val trip: UnitEvent) : ((UnitEvent) -> Boolean) {
    override fun invoke(it: UnitEvent): Boolean {
        return it.type == Event.STATE_SPEEDING &&
                it.from?.timeMs!! >= trip.from?.timeMs!! &&
                it.to?.timeMs!! <= trip.to?.timeMs!!
    }
}
