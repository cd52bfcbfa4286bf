/*
 * Loads the units and keeps those with a position. It asks the geofence repository which geofences
 * hold each position, then pairs each geofence with the units inside it.
 */
package com.jalberix.wialon.domain.interactor.dashboard

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import javax.inject.Inject

/** The geofences that hold units, with those units, the fullest first. */
class GetZonesWithUnits @Inject constructor(
    private val itemRepository: ItemRepository,
    private val geoFenceRepository: GeoFenceRepository
) : ResultUseCase<List<Pair<GeoFenceDomainEntity, Map<AppUnit, UnitState>>>>() {

    override suspend fun run(): Any {
        itemRepository.ensureLoaded()
        // Units without a position are dropped here; inside[i] below is read as the geofences
        // around the i-th kept unit, so the order of units must not change.
        val units = itemRepository.getUnits().entries.filter { it.key.position != null }
        val geoFences = geoFenceRepository.getGeoFences()
        val inside = geoFenceRepository.getGeoFencesByPoints(geoFences, units.map { Location(it.key.position!!.latitude, it.key.position!!.longitude) })
        // Geofences with no unit are dropped and the rest are sorted by count: A holding 3 units
        // and B holding 1 give [A, B]. The sort is stable, so ties keep the geofence order.
        return right(geoFences.map { geoFence ->
            geoFence to units.filterIndexed { i, _ -> geoFence in inside[i] }.associate { it.key to it.value }
        }.filter { it.second.isNotEmpty() }.sortedByDescending { it.second.size })
    }
}
