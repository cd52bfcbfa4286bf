/*
 * Fetches the geofence groups for the resource id set through params; the id starts as null, so
 * without a params call the groups of the current resource come back.
 */
package com.jalberix.wialon.domain.interactor.geofence

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

/** The geofence groups of the resource, or of the current resource when null. */
class GetGeofenceGroupsForResource @Inject constructor(private val geoFenceRepository: GeoFenceRepository) :
    ResultUseCase<List<GeoFencesGroup>>() {

    private var resourceId: Long? = null

    fun params(resourceId: Long?): GetGeofenceGroupsForResource {
        this.resourceId = resourceId
        return this
    }

    override suspend fun run() = right(geoFenceRepository.getGroups(resourceId))
}
