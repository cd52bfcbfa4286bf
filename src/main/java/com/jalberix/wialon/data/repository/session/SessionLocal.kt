/*
 * Keeps each unit's live-view settings on the device, read and written by unit id.
 */
package com.jalberix.wialon.data.repository.session

import com.jalberix.wialon.data.repository.UnitStreamsSettingsData

/** Settings kept on the device: each unit's live-view settings. */
interface SessionLocal {
    /**
     * Null when nothing was saved for that unit.
     */
    fun getUnitStreamsSettings(unitId: Long): UnitStreamsSettingsData?

    fun saveUnitStreamsSettings(unitId: Long, settings: UnitStreamsSettingsData)
}
