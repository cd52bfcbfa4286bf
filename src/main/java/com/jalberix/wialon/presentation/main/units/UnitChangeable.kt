/*
 * Lets the unit screen's pages switch to another unit and clear their chosen event.
 */
package com.jalberix.wialon.presentation.main.units

/**
 * A page of the unit screen that follows the unit shown.
 */
interface UnitChangeable {
    /** Forgets the event chosen on the map. */
    fun resetSelection()

    fun changeUnit(unitId: Long, unitName: String?)
}
