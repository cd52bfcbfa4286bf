/*
 * Loads groups through GetGroups with force passed as given, and hands the converted list to the
 * view when one is attached. The spinner goes on before the call and off when any result arrives;
 * a failure only hides it, so the view keeps its last list. reload loads again without force, and
 * openNavigateApp asks the view only when both coordinates are present.
 */
package com.jalberix.wialon.presentation.main.groups

import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.monitoring.GetGroups
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.main.MonitoringPresenter
import com.jalberix.wialon.presentation.mapper.convertToGroupsRecyclerItems
import javax.inject.Inject

class GroupsPresenter @Inject constructor(
    private val getGroups: GetGroups,
    subscriber: EventSubscriber,
    navigator: AppNavigator
) : MonitoringPresenter<GroupsContract.ContractView>(subscriber, navigator), GroupsContract.Presenter {

    override fun loadGroupsItems(force: Boolean) {
        ifViewAttached { it.showProgressBar(true) }
        getGroups.params(force).execute {
            ifViewAttached { view -> view.showProgressBar(false) }
            it.either({}) { groups -> ifViewAttached { view -> view.onGroupsLoaded(convertToGroupsRecyclerItems(groups)) } }
        }
    }

    override fun reload() = loadGroupsItems()

    override fun copyCoordinates(coordinates: String) = ifViewAttached { it.copyToClipBoard(coordinates, coordinates) }

    override fun openNavigateApp(latitude: Double?, longitude: Double?) {
        if (latitude != null && longitude != null) ifViewAttached { it.showNavigationApps(latitude, longitude) }
    }
}
