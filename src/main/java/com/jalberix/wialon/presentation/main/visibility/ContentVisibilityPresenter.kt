/*
 * Loads the stored choice first, then all units or all groups, and gives the view every item along
 * with the checked ids. Saving turns the checked items into ids and stores them sorted, or stores
 * an empty list when every item is checked. An empty stored list therefore means every item, both
 * when it is loaded and when it is saved.
 */
package com.jalberix.wialon.presentation.main.visibility

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.interactor.monitoring.GetGroups
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringList
import com.jalberix.wialon.domain.interactor.monitoring.GetUnits
import com.jalberix.wialon.domain.interactor.monitoring.SaveMonitoringList
import com.jalberix.wialon.presentation.mapper.convertToContentVisibilityItems
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

/**
 * Which units (or groups) the monitoring lists show: all of them are offered, the user's choice
 * checked (none chosen: all checked).
 */
class ContentVisibilityPresenter @Inject constructor(
    private val getUnits: GetUnits,
    private val getGroups: GetGroups,
    private val getMonitoringList: GetMonitoringList,
    private val saveMonitoringList: SaveMonitoringList
) : MvpBasePresenter<ContentVisibilityContract.ContractView>(), ContentVisibilityContract.Presenter {

    override fun loadItems(isUnits: Boolean) {
        // Every failure in this chain is ignored, and the view keeps what it showed.
        getMonitoringList.params(isUnits).execute {
            it.either({}) { checked ->
                if (isUnits) getUnits.params(false, false).execute { units ->
                    units.either({}) { all ->
                        val items = all.keys.map { unit -> ContentVisibilityItem(unit.toPresentation()) }
                        // Units come as the keys of the map that getUnits answers with.
                        show(items, checked)
                    }
                } else getGroups.params(false, false).execute { groups ->
                    groups.either({}) { all -> show(convertToContentVisibilityItems(all.keys.toList()), checked) }
                }
            }
        }
    }

    private fun show(items: List<ContentVisibilityItem>, checked: List<Long>) = ifViewAttached {
        // An empty stored choice checks every item.
        it.showItems(items, checked.ifEmpty { items.map { item -> item.id } })
    }

    /** Checking all is choosing none, which shows all. */
    override fun save(isUnits: Boolean, items: Map<ContentVisibilityItem, Boolean>) {
        val checked = items.filterValues { it }.keys.map { it.id }
        // Example: with 3 items and ids 7 and 2 checked it saves [2, 7]; with all 3 checked it
        // saves [].
        val ids = if (checked.size == items.size) emptyList() else checked.sorted()
        // onSaved is called on any answer, success or failure.
        saveMonitoringList.params(isUnits, ids).execute { ifViewAttached { view -> view.onSaved() } }
    }
}
