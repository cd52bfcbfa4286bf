/*
 * Fetches all report objects in one call and takes the list of the template's item type, or units
 * when there is no template. It maps each object to ItemModel, keeps those the template is bound
 * to, sorts them naturally and gives them to the view; a failure calls onFailure.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.core.sortedWithNaturalOrder
import com.jalberix.wialon.domain.interactor.reports.GetItemsForReports
import com.jalberix.wialon.presentation.geofences.toPresentation
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

class ItemsPresenter @Inject constructor(private val getItemsForReports: GetItemsForReports) :
    MvpBasePresenter<ItemsContract.ContractView>(), ItemsContract.Presenter {

    override fun loadItems(template: TemplateModel?) {
        getItemsForReports.execute {
            it.either({ ifViewAttached { view -> view.onFailure() } }) { items ->
                val bound = template?.boundIds()
                // The bound ids are null without a template or when it is bound to nothing, and
                // then every item of the type passes.
                val models = when (template?.itemType ?: ItemType.UNITS) {
                    ItemType.UNITS -> items.units.map { unit -> ItemModel.create(unit.toPresentation()) }
                    ItemType.GROUPS -> items.groups.map { group -> ItemModel.create(group.toPresentation()) }
                    ItemType.GEOFENCES -> items.geoFenceDomainEntities.map { geoFence -> ItemModel.create(geoFence.toPresentation()) }
                    ItemType.GEOFENCES_GROUPS -> items.geoFencesGroup.map { group -> ItemModel.create(group) }
                }
                // Bound ids 3 and 7 keep only those two items, which are sorted after filtering.
                ifViewAttached { view -> view.onItemsLoaded(models.filter { model -> bound == null || model.id in bound }.sortedWithNaturalOrder()) }
            }
        }
    }
}
