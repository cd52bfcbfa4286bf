/*
 * Contract for the monitoring tab's container. The presenter stores the chosen list index and is
 * asked for it again. The view is told which tab to select. The presenter also changes visibility
 * for the units or groups list and stops updates.
 */
package com.jalberix.wialon.presentation.main

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.presentation.AnalyticsPresenter

interface MainContentContract {

    interface ContractView : MvpView {
        fun selectTab(index: Int)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun setMonitoringTab(index: Int)
        fun getMonitoringTab()
        fun changeVisibility(isUnitTab: Boolean)
        fun stopUpdate()
    }
}
