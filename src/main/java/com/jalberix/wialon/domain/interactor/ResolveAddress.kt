/*
 * Turns the coordinates set through params into an address string through the geofence repository.
 * Params must come first, or run resolves latitude 0.0 and longitude 0.0, and the coordinates stay
 * on the instance for later runs.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import javax.inject.Inject

/** The address of a place. */
class ResolveAddress @Inject constructor(private val geoFenceRepository: GeoFenceRepository) : ResultUseCase<String>() {

    private var latitude = 0.0
    private var longitude = 0.0

    fun params(latitude: Double, longitude: Double): ResolveAddress {
        this.latitude = latitude
        this.longitude = longitude
        return this
    }

    override suspend fun run() = right(geoFenceRepository.resolveAddress(latitude, longitude))
}
