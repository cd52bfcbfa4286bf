/*
 * Fills the presenter's report item lists from a loaded ItemsForReports, then loads templates and
 * picks the template and item to show. Units, groups, geofences and geofence groups are each
 * mapped to ItemModel with their ItemType and sorted with sortedWithNaturalOrder before being
 * stored on the presenter. Templates are requested only after all four lists are set, so the lists
 * are in place before selectRelevantTemplateAndItem runs. A failure at either step only hides
 * progress.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.sortedWithNaturalOrder
import com.jalberix.wialon.domain.entities.reports.ItemsForReports
import com.jalberix.wialon.presentation.mapper.toPresentation

internal class GetAllResultHandler(
    private val presenter: ReportsPresenter,
    private val unitId: Long?,
    private val groupId: Long?,
    private val isRestored: Boolean
) : (Either<Failure, ItemsForReports>) -> Unit {
    override fun invoke(result: Either<Failure, ItemsForReports>) {
        // Failure leaves the presenter's existing item lists untouched and only hides progress.
        result.either({
            presenter.ifViewAttached { it.hideProgress() }
        }) { itemsForReports ->
            presenter.monitoringUnits =
                itemsForReports.units.map { ItemModel(it.id, it.name, it.iconUrl, ItemType.UNITS) }
                    .sortedWithNaturalOrder()
            presenter.monitoringGroups = itemsForReports.groups.map {
                ItemModel(
                    it.id,
                    it.name,
                    it.iconUrl,
                    ItemType.GROUPS
                )
            }.sortedWithNaturalOrder()
            presenter.geoFences = itemsForReports.geoFenceDomainEntities.map {
                // Geofences additionally carry their type and resource id, set in apply after
                // construction.
                ItemModel(it.id, it.name, it.icon, ItemType.GEOFENCES).apply {
                    geoFenceType = it.type
                    geoFenceResourceId = it.resourceId
                }
            }.sortedWithNaturalOrder()
            presenter.geoFencesGroups = itemsForReports.geoFencesGroup.map {
                // Geofence groups have no icon, hence the null; only the resource id is added.
                ItemModel(
                    it.geoFencesGroupId,
                    it.name,
                    null,
                    ItemType.GEOFENCES_GROUPS
                ).apply {
                    geoFenceResourceId = it.resourceId
                }
            }.sortedWithNaturalOrder()
            presenter.getTemplates.execute { getTemplatesResult ->
                getTemplatesResult.either({
                    presenter.ifViewAttached { it.hideProgress() }
                }) { templates ->
                    presenter.reportTemplates =
                        templates.toPresentation()
                    presenter.selectRelevantTemplateAndItem(unitId, groupId, isRestored)
                    // When restoring state, progress stays visible; this handler hides it only for
                    // a fresh load.
                    if (!isRestored)
                        presenter.ifViewAttached { it.hideProgress() }
                }
            }
        }
    }
}
