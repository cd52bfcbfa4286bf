/*
 * Declares the Mosby MVP pair for the unit screen: a ContractView the presenter drives, and a
 * Presenter bound to that view that also carries AnalyticsPresenter duties.
 */
package com.jalberix.wialon.presentation.main.units

import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface UnitContract {
    /**
     * Inherits update(Boolean) from BaseMvpView, the call PagerAdapter makes on its BaseMvpView
     * pages.
     */
    interface ContractView : BaseMvpView {
        fun showNavigationApps(latitude: Double, longitude: Double)
        fun selectTab(tab: Int, openState: Int)
        fun showMenu(isReportExecuting: Boolean)
        fun trackLoaded(track: List<Position>)
        fun onUnitsLoaded(units: List<UnitModel>)
        fun onUpdateUnit(unit: UnitModel)
        fun copyToClipBoard(text: String?, notificationName: String?)
    }

    /**
     * None of these methods returns a value, so any result reaches the screen only through
     * ContractView calls.
     */
    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun setUnitInfoTab(tab: Int, openState: Int)
        fun getUnitInfoTab()
        fun getUnit(unitId: Long)
        fun updateUnit(id: Long)
        fun disableUnitsUpdateNotification()
        fun receiveUnitsUpdateNotification(id: Long)
        fun mapCrashEvent(message: String?)
        fun checkReportAndShowMenu()
        fun getUnitTrack(unitId: Long, timeFrom: Long, timeTo: Long)
        /**
         * Coordinates may be null here, but showNavigationApps takes non-null values, so nulls
         * have to be handled before the view is called.
         */
        fun openNavigateApp(latitude: Double?, longitude: Double?)
        fun shareLocation(unitsIds: LongArray)
        fun navigateToReports(itemIds: List<Long?>)
        fun copyCoordinates(coordinates: String)
    }
}
