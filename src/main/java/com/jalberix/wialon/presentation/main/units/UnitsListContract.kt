/*
 * Pairs the units tab with its presenter: the presenter loads units and answers right away whether
 * a report is running, and sends the view the units along with progress, navigation-app and
 * clipboard requests.
 */
package com.jalberix.wialon.presentation.main.units

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel

interface UnitsListContract {

    interface ContractView : BaseMvpView {
        fun onUnitsLoaded(units: List<UnitModel>)
        fun showProgressBar(show: Boolean)
        fun showNavigationApps(latitude: Double, longitude: Double)
        fun copyToClipBoard(text: String?, notificationName: String?)
    }

    interface Presenter : MvpPresenter<ContractView> {
        /**
         * force is passed through to the loading and is false by default.
         */
        fun loadUnits(force: Boolean = false)
        fun isReportExecuting(): Boolean
        fun copyCoordinates(coordinates: String)
        fun navigateToReports(unitId: Long?, groupId: Long?)
        fun openNavigateApp(latitude: Double?, longitude: Double?)
        fun shareLocation(unitsIds: LongArray)
    }
}
