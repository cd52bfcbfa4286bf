/*
 * Predicate object that accepts only unit events whose type is the ignition state.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.UnitEvent

object IgnitionEventFilter : ((UnitEvent) -> Boolean) {
    override fun invoke(it: UnitEvent): Boolean {
        return it.type == Event.STATE_IGNITION
    }
}
