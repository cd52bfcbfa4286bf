/*
 * Passes the resource id, geofence id and visible flag set through params to the geofence
 * repository. The values stay on the instance, so params must precede each run; unset values
 * default to 0 and hidden.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

/** Shows or hides a geofence on the user's map. */
class ChangeGeoFenceVisibility @Inject constructor(private val geoFenceRepository: GeoFenceRepository) : ResultUseCase<Unit>() {

    private var resourceId = 0L
    private var geoFenceId = 0L
    private var visible = false

    fun params(resourceId: Long, geoFenceId: Long, visible: Boolean): ChangeGeoFenceVisibility {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.visible = visible
        return this
    }

    override suspend fun run() = right(geoFenceRepository.setVisible(resourceId, geoFenceId, visible))
}
