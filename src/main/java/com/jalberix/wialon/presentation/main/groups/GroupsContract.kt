/*
 * Pairs the groups tab with its presenter: the presenter loads groups, passing force on to the
 * loading, and sends the view the groups along with progress, navigation-app and clipboard
 * requests.
 */
package com.jalberix.wialon.presentation.main.groups

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.GroupModel

interface GroupsContract {

    interface ContractView : BaseMvpView {
        fun onGroupsLoaded(groupsItems: List<GroupModel>)
        fun showProgressBar(show: Boolean)
        fun showNavigationApps(latitude: Double, longitude: Double)
        fun copyToClipBoard(text: String?, notificationName: String?)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun loadGroupsItems(force: Boolean = false)
        fun copyCoordinates(coordinates: String)
        fun navigateToReports(unitId: Long?, groupId: Long?)
        fun openNavigateApp(latitude: Double?, longitude: Double?)
        fun shareLocation(unitsIds: LongArray)
    }
}
