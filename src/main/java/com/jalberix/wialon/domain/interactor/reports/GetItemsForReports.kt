/*
 * Gathers what the report form offers: units and groups from ItemRepository and geofences with
 * their groups from ReportsRepository. It ensures items are loaded before reading them, then packs
 * the four lists into one ItemsForReports.
 */
package com.jalberix.wialon.domain.interactor.reports

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.reports.ItemsForReports
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.ReportsRepository
import javax.inject.Inject

/**
 * The session's units and groups, loaded the first time, and the geofences and their groups.
 */
class GetItemsForReports @Inject constructor(
    private val itemRepository: ItemRepository,
    private val reportsRepository: ReportsRepository
) : ResultUseCase<ItemsForReports>() {

    override suspend fun run(): Any {
        // Without this the unit and group lookups below could run against a repository that has
        // not loaded yet.
        itemRepository.ensureLoaded()
        val (geoFences, geoFencesGroups) = reportsRepository.getGeoFences()
        // Only the map keys are kept, so unit states and each group's units are dropped. getUnits
        // and getGroups are called with their default filter.
        return right(ItemsForReports(itemRepository.getUnits().keys.toList(), itemRepository.getGroups().keys.toList(), geoFences, geoFencesGroups))
    }
}
